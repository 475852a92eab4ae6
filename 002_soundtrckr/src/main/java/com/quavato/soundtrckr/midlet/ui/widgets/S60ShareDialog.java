/*
 * Shows a modal, untrimmed share menu for one station and song. open() creates the shell and calls
 * doLayout, which checks Twitter and Facebook access once and chooses spacing from how many
 * buttons will appear. It then stacks email, Soundtracker, optional Twitter, optional Facebook and
 * Cancel buttons vertically. Every button handler ends with the shell disposed, which ends the
 * event loop in open(). The Twitter and Facebook handlers first run a nested ConfirmBox and post
 * only if it returns true.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class S60ShareDialog extends Dialog{
	
	String message = "";
	Shell shell;
	Color blue;
	Color white;
	
	Station station;
	Song song;
	
	boolean isConfirmed = false;
	
	public S60ShareDialog(Shell parent, int style, Song song, Station station) {
		super (parent, style);
		this.song = song;
		this.station = station;
	}
	
	protected void createColors(){
		blue = new Color(this.getParent().getDisplay(), 0, 98, 151); //bg color
		white = new Color(this.getParent().getDisplay(), 255, 255, 255); 
	}
	
	protected void doLayout(){
		int x = 20;
		int y = 30;
		int height = 55;
		int ystep = 65;
		
		//check connection status.
		boolean twitter = true;
		if (!TwitterConnection.isConnected()){
			twitter = false;
		}
		boolean facebook = true; 
		if (!FacebookFacade.hasAccess()){
			facebook = false;
		}
		
		//fewer spacing when more buttons are shown.
		if (twitter && facebook){
			y = 8;
			height = 40;
			ystep = 48; 
		} else if (twitter || facebook){
			y = 10;
			height = 45;
			ystep = 60;
		}
		
		this.setText("Share Menu");
		
		//next are share buttons.
		Button button_email = new Button(shell, SWT.PUSH);
		button_email.setText("Share by Email");
		button_email.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			// The menu shell is disposed before the email action runs, so that action starts with
			// the menu already gone.
			public void widgetSelected(SelectionEvent e) {
				close();				
				UIController.sendStationEmail(station);
			}});
		button_email.setBounds(x, y, 320, height);
		
		y+=ystep;
		
		Button button_snd = new Button(shell, SWT.PUSH);
		button_snd.setText("Share on Soundtracker");
		button_snd.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			public void widgetSelected(SelectionEvent e) {
				close();
				UIController.showShareUI(station);
			}});
		button_snd.setBounds(x, y, 320, height);
		
		y+=ystep;
		
		if (twitter){
			Button button_twitter = new Button(shell, SWT.PUSH);
			button_twitter.setText("Share on Twitter");
			button_twitter.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent e) {				
				}

				public void widgetSelected(SelectionEvent e) {
					
					// Access is checked again at click time, because it was only read once when
					// the layout was built; without access a message box is shown and the menu
					// stays open.
					if (!TwitterConnection.isConnected()){
						TimedMessageBox mb = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
						mb.setMessage("You must first connect to Twitter in Settings.");
						mb.open();
						return;
					}
					
					String status = TwitterConnection.createShareMessage(station, song.getArtist());
					// The ConfirmBox runs its own modal loop inside this handler, with the menu
					// shell as parent; the menu is closed afterwards whichever answer is given.
					ConfirmBox cb = new ConfirmBox(shell, SWT.NONE);
					cb.setText("Post Twitter Status");
					cb.setMessage("Do you want to post the status \"" + status + "\" on Twitter?");
					if (cb.open()){
						TwitterConnection.shareSation(station, song.getArtist());
					}
					
					close();
				}});
			button_twitter.setBounds(x, y, 320, height);
			
			y+=ystep;
		}

		if (facebook){
			Button button_fb = new Button(shell, SWT.PUSH);
			button_fb.setText("Share on Facebook");
			button_fb.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent e) {				
				}

				public void widgetSelected(SelectionEvent e) {
					if (!FacebookFacade.hasAccess()){					
						TimedMessageBox mb = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
						mb.setMessage("You must first connect to Facebook in Settings.");
						mb.open();
						return;
					}
					
					ConfirmBox cb = new ConfirmBox(shell, SWT.NONE);
					cb.setText("Post Facebook Status");
					cb.setMessage("Do you want to post the soundtracker status on Facebook?");
					if (cb.open()){
						// A confirmed post is also logged as a share event through UIController.
						FacebookFacade.statusPost(station);
						UIController.logGoogleAnalytics("share", "shareFacebook", "");
					}
					
					close();
				}});
			button_fb.setBounds(x, y, 320, height);
			
			y+=ystep;
		}
		
		//final one is cancel button.
		Button button_cancel = new Button(shell, SWT.PUSH);
		button_cancel.setText("Cancel");
		button_cancel.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			public void widgetSelected(SelectionEvent e) {
				close();
			}});
		button_cancel.setBounds(x, y, 320, height);
	}
	
	public boolean open() {
		Shell parent = getParent();
		// NO_TRIM gives the menu no title bar, so its buttons are the shown way to close it.
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.NO_TRIM);
		shell.setText(getText());
		
		createColors();
		doLayout();		
			
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {  
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}      		
	
		return isConfirmed;
	}
	
	public void close(){
		shell.dispose();
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public boolean isConfirmed(){
		return isConfirmed;
	}
	
	/**
	 * @param pixelHeight
	 * @param color
	 * @return
	 */
	public Font getFont(int pixelHeight, Color color){
		// Copies the first FontData of the shell's current font, changes its height, and builds a
		// new Font on the same display.
		FontData data = shell.getFont().getFontData()[0];
		data.setHeight(pixelHeight);
		Font f = new Font(shell.getDisplay(), data);
		return f;
	}
	
	public void setBackground(Color color){
		shell.setBackground(color);
	}
	

}
