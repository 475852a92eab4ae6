package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.event.OrientationEvent;
import com.quavato.soundtrckr.event.OrientationListener;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.eclipse.ercp.swt.mobile.MobileShell;
import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

/**
 * Base for full-screen black shells. Subclasses build their widgets in doLayout, which initialize
 * calls once the shell exists.
 */
public abstract class SoundtrckrAbstractUI implements OrientationListener {
	protected MobileShell shell;
	public Color black;
	public Color white;
	protected SoundtrckrAbstractUI lastUI;
	public TaskTip tip;



	/**
	 * Builds an instance of {@link SoundtrckrAbstractUI}
	 */
	public SoundtrckrAbstractUI(final SoundtrckrMidlet rtvnMidlet) {

	}

	/**
	 * Creates the shell, its colors and font, lays it out and opens it.
	 */
	public void initialize() {
		UIController.setPortraitOrientation(true);

		// Colors and font need the shell's display, so they are created only after the shell.
		shell = new MobileShell(0);
		black = new Color(shell.getDisplay(), 0, 0, 0);
		white = new Color(shell.getDisplay(), 255, 255, 255);
		this.setFont(8);
		
		shell.setBackground(black);
		shell.setFullScreenMode(true);
		
		
		// The layout runs before open so the shell is first shown fully built.
		this.doLayout();
		this.open();
		

	}

	public abstract void doLayout();

	public void setVisible(boolean f) {
		if (f)
			this.open();
		else
			this.close();
	}

	/**
	 * Opens or makes the panel active
	 */
	public void open() {
		// A disposed shell is rebuilt from scratch, which makes doLayout run again.
		if (shell.isDisposed()) {

			this.initialize();
		}
		this.shell.open();
		this.shell.setActive();
		
	}

	protected final void addHeaderEnd() {
		Label dis = new Label(this.shell, SWT.CENTER);
		dis.setImage(this.loadImage("header_end.png"));
		// Fixed against a screen 360 wide: x 347 plus width 12 reaches 359.
		dis.setBounds(347, 0, 12, 70);
	}

	/**
	 * Close Application shell, but do not deallocate resources
	 */
	public void close() {
		// Only hides the shell; deallocate disposes the colors and closes it.
		this.shell.setVisible(false);
		UIController.setPortraitOrientation(true);
	}


	/**
	 * Exits the Midlet
	 */
	public void exit() {
		this.close();
		UIController.exitApp();
	}

	/**
	 * Deallocates SoundtrckrMidlet resources
	 */
	public void deallocate() {

		white.dispose();
		black.dispose();

		shell.close();
	}

	protected final Image loadImage(String imgURL) {
		try {

			// Resource names are resolved from the classpath root. A missing or undecodable file
			// returns null, so callers may set a null image.
			return new Image(shell.getDisplay(),
					getInputStream("/" + imgURL));
		} catch (Exception ex) {
			System.out.println("Incorrect Path: " + imgURL);
			return null;
		}
	}

	/**
	 * returns a handle to an input stream gotten from this class's
	 * classloader.
	 */
	public InputStream getInputStream(String resourcePath) {
		return this.getClass().getResourceAsStream(
				resourcePath);
	}
	public void setFont(int size){
		
		// Each call creates a new Font that is never disposed here.
		Font oldfont= shell.getFont();
		FontData[] old_data=oldfont.getFontData();
		old_data[0].setHeight(size);
		Font newFont=new Font(shell.getDisplay(),old_data[0]);
		shell.setFont(newFont);
		
	}
	public Font getFont(int size){
		Font oldfont= shell.getFont();
		FontData[] old_data=oldfont.getFontData();
		old_data[0].setHeight(size);
		return new Font(shell.getDisplay(),old_data[0]);
		
		
	}
	
	/**
	 * The color argument has no effect on the font that is returned.
	 */
	public Font getFont(int size,Color color) {
		Font oldfont = shell.getFont();
		FontData[] old_data = oldfont.getFontData();
		old_data[0].setHeight(size);
		return new Font(shell.getDisplay(), old_data[0]);

	}
	
	/**
	 * Returns null when the URL is null, the connection fails, or the data is not a decodable
	 * image. The stream and its connection are closed once the data is read.
	 */
	public ImageData getImageData(final String imageURL) {
		if(imageURL==null)
			return null;
		InputStream is = null;
		HttpConnection conn = null;
		try {
			
			
			conn = (HttpConnection) Connector.open(imageURL);
			is = conn.openInputStream();
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		ImageData img=null;
		if (is != null) {
			
			try {
				img = new ImageData(is);
				
			} catch (Exception e) {
				// undecodable image: fall through and return null
			}finally{
				try {
					is.close();
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return img;
	}
	
	public ImageData getImageData(String imageURL, int width, int height) {
		ImageData img=this.getImageData(imageURL);
		if(img==null)
			return null;
		
		// Scales to exactly width by height, without keeping the aspect ratio.
		return img.scaledTo(width, height);
	}

	public void setLast(SoundtrckrAbstractUI lastWindow) {
		// A null argument keeps the previous lastUI instead of clearing it.
		if (lastWindow != null) {
			this.lastUI = lastWindow;
		}
	}

	public SoundtrckrAbstractUI getThis() {
		return this;
	}

	@Override
	public void OrientationChanged(OrientationEvent arg0) {
		UIController.allowLandscape(arg0.isLandscape());
	}

}
