/*
 * Base class for the app's full-screen screens. initialize sets portrait orientation, builds a
 * black MobileShell through createShell, lets the subclass add widgets in doLayout and then opens
 * the shell; open rebuilds the whole screen this way whenever the shell has been disposed.
 * Subclasses share the black and white colors, the font helpers and the loaders that read bundled
 * images or download images over HTTP, and can record the previous screen with setLast for back
 * navigation.
 */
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public abstract class SoundtrckrAbstractUI implements OrientationListener {
	
	SoundtrckrMidlet midlet;
	
	Thread UIThread;
	public MobileShell shell;
	
	static Display display;
	
	public Color black;
	public Color white;
	
  boolean exiting = false;
  /**
   * Previous screen, set only through setLast.
   */
  protected SoundtrckrAbstractUI last;
  
  /**
   * Task tip shared with subclasses; PersonalDetailsUI hides it when building its station list
   * fails.
   */
  public TaskTip tip;
  
  
  public SoundtrckrAbstractUI(SoundtrckrMidlet s){
  	midlet = s;
  }
  
  public void initialize(){
	UIController.setPortraitOrientation(true);
    
    createShell();
    doLayout();
    open();
  }
  
  public abstract void doLayout();
  
  /**
   * The flag is not read: any call opens the screen.
   */
  public void setVisible(boolean flag){
  	open();
  }
  
  /**
   * A disposed shell, as after deallocate, triggers a full initialize, which itself ends in open,
   * so the new shell is opened before the lines below run.
   */
  public void open(){
	  if(shell.isDisposed()){
		  initialize(); //recreate shell
	  }
	  shell.open();
	  shell.setActive();
  }
  
  /**
   * Fills the header's right edge from x 347, 12 pixels wide.
   */
  protected void createHeaderEnd(){
	  Label end = new Label(shell, SWT.CENTER);
	    end.setImage(getImage("header_end.png"));
	    end.setBounds(347, 0, 12, 70);
  }
  
  /**
   * Hides rather than disposes, so open can show the same widgets again.
   */
  public void close(){
  	shell.setVisible(false);
  	UIController.setPortraitOrientation(true);
  }
  
  protected void createShell(){
  		shell = new MobileShell(SWT.NONE);
  	
  	// These colors belong to this screen and are disposed in deallocate.
  	black = new Color(shell.getDisplay(), 0, 0, 0);
  	white = new Color(shell.getDisplay(), 255, 255, 255);
  	
  	// The 8-point shell font is the base that getFont copies.
  	setFont(8);
    shell.setBackground(black);
    shell.setFullScreenMode(true);
  }
  protected void createCommands(){
	  
  }
  public void exit(){
  	close();
  	UIController.exitApp();
  }
  
  /**
   * Afterwards open finds the shell disposed and rebuilds the screen.
   */
  public void deallocate(){
  	white.dispose();
  	black.dispose();
  	shell.close();
  }
  
  /**
   * The added slash resolves the path from the class-path root; a missing resource or an
   * undecodable image prints the path and gives null.
   */
  protected Image getImage(String  path) {
		try
		{
			return new Image(shell.getDisplay(), getInputStream( "/" + path ));
		}
		catch( Exception e )
		{
			System.out.println("Incorrect Path: "+ path);
			return null;
		}
  }
  
  /**
   * Blocking download that returns null on any failure.
   */
  protected Image getURLImage(String path) {
	    HttpConnection connection;
	    InputStream inputstream;
	    Image image = null;
		try {
			connection = (HttpConnection) Connector.open(path);
			inputstream = connection.openInputStream();
			image = new Image(shell.getDisplay(), inputstream);
			inputstream.close();
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
			image = null;
		}
		return image;
		

	  }

  public InputStream getInputStream( String path )
	{
		return this.getClass().getResourceAsStream( path );
	}
  
  public void setFont(int size){  
	  FontData fd = shell.getFont().getFontData()[0];//Get the current font data
	  fd.setHeight(size);
	  Font f = new Font(shell.getDisplay(), fd);
	  shell.setFont(f);
  }
  
  /**
   * Each call makes a new Font from the shell font with the given height, so getFont(8) gives an
   * 8-point copy that the caller owns.
   */
  public Font getFont(int size){
	  FontData fd = shell.getFont().getFontData()[0];//Get the current font data
	  fd.setHeight(size);
	  return new Font(shell.getDisplay(), fd);
  }
  
  public Font getFont(int size, Color color){
	  FontData fd = shell.getFont().getFontData()[0];//Get the current font data
	  fd.setHeight(size);
	  return new Font(shell.getDisplay(), fd);
}
  
  
  public ImageData getImageData(String url){
	  HttpConnection conn = null;
	  InputStream istr = null;
	  ImageData data = null;
	   	
	   	// Returns null when the URL is null, the connection fails or the stream cannot be decoded.
	   	// The stream and then the connection are closed once the data is read.
	   	if(url == null) return null;
	   	try {		   	
		   	conn = (HttpConnection) Connector.open(url);
		    istr = conn.openInputStream();
		    
	   	} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (istr != null) {
			try {
				data = new ImageData(istr);
			}
			catch (Exception e) {
				
			}
			finally {
						
				try {
					istr.close();
					conn.close();
				} 
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	    return data;	
  }
  
  /**
   * Null from the download passes through; otherwise the image is scaled to exactly width by
   * height, without keeping the aspect ratio.
   */
  public ImageData getImageData(String url, int width, int height){
	  ImageData data = getImageData(url);
	  if(data==null) return null;
		   	
	  return data.scaledTo(width,height);
	    
	 }
  
  protected InputStream getViaStreamConnection(String url) throws Exception {
	    HttpConnection conn = null;
	    InputStream is = null;
	    try {
	    	
	      conn = (HttpConnection) Connector.open(url);
	        is = conn.openInputStream();
	      // The caller reads the returned stream and closes it.
	      return is;
	    } catch (Exception e) {
	      if (is != null) {
	        is.close();
	      }
	      if (conn != null) {
	        conn.close();
	      }
	      throw e;
	    }
	  }
  
  /**
   * A null argument keeps the earlier screen.
   */
  public void setLast(SoundtrckrAbstractUI s1){
	  if(s1!=null)
		  last = s1;
	  
  }

  public SoundtrckrAbstractUI getThis(){return this;}
  

	/**
	 * Passes whether the device is now in landscape to UIController.allowLandscape.
	 */
	public void OrientationChanged(OrientationEvent e) {
		
		UIController.allowLandscape(e.isLandscape());
		
	}
  
}
