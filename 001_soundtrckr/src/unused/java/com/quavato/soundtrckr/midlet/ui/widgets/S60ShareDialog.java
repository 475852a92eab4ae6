/*
 * Shows a modal menu without trim that offers ways to share a station: by email, through an in-app
 * share screen, on Twitter and on Facebook (each of the last two only when connected), plus
 * Cancel. open() stacks the buttons vertically and tightens the spacing when both social buttons
 * appear. It then runs a local event loop until a button listener disposes the shell. The Twitter
 * and Facebook handlers confirm through a nested ConfirmBox before posting and close this menu
 * afterwards. open() and isConfirmed() return false in every case.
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

public class S60ShareDialog extends Dialog {

	Song song;
	
	Station station;
	
	private boolean confirmed = false;

	Shell shell;
	
	/**
	 * Station goes to every share action; song is read only by the Twitter handler, for its artist
	 * name.
	 */
	public S60ShareDialog(Shell parent, int style, Song song, Station station) {
		super(parent, style);
		this.song = song;
		this.station = station;
	}

	public boolean open() {
		
		
		
		Shell parent = getParent();
		final Shell dialog = new Shell(parent, SWT.NO_TRIM | SWT.APPLICATION_MODAL);
		shell = dialog;
		dialog.setText(getText());

		final Color fontColor = new Color(getParent ().getDisplay (), 0, 98, 151);
		Color toolBackgroundColor = new Color(getParent ().getDisplay (), 255, 255, 255);
		// Default layout: 320 by 55 buttons at x 20, with rows 65 apart starting at y 10. With
		// neither social button, Cancel lands at y 10 + 2*65 = 140.
		int buttonOffsetY = 10;
		int x = 20;
		int width = 320;
		int height = 65;
		int barheight = 55;
		// Tighter layout when both the Twitter and Facebook buttons are shown
		if(TwitterConnection.isConnected() && FacebookFacade.hasAccess()){
			// With both social buttons the rows run 53 apart from y 5 with 45-tall bars: email at
			// 5, share at 58, Twitter at 111, Facebook at 164 and Cancel at 217.
			buttonOffsetY = 5;
			barheight = 45;
			height = 53;
		}

		setText("Share Menu");
	      
		final Button emailButton = new Button(dialog, SWT.PUSH);
		emailButton.setText("Share by Email");
		emailButton.addSelectionListener(new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				// Disposing the shell first lets the event loop in open() end once this handler
				// returns.
				close ();
				UIController.sendStationEmail(station);
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		emailButton.setBounds(x, buttonOffsetY, width, barheight);
	      
		final Button soundtrckrButton = new Button(dialog, SWT.PUSH);
		soundtrckrButton.setText("Share on Soundtracker");
		soundtrckrButton.addSelectionListener(new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				close ();
				UIController.showShareUI(station);
			}
            
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		soundtrckrButton.setBounds(x, buttonOffsetY+height, width, barheight);
		
		// totalOffset tracks the next free row. The email and in-app share buttons already take
		// two rows, and each optional button that is shown adds one row height.
		int totalOffset = 2 * height;
		
		if(TwitterConnection.isConnected()){
			final Button tweet = new Button(dialog, SWT.PUSH);
			tweet.setText("Share on Twitter");
			tweet.addSelectionListener(new SelectionListener () {
				public void widgetSelected(SelectionEvent e) {
					// The connection is checked again on click. If it is gone, only an info
					// message appears and this menu stays open.
					if(!TwitterConnection.isConnected()){
						TimedMessageBox msg = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
						msg.setMessage("You must first connect to Twitter in Settings.");
						msg.open();
						
					}else{
						// The generated status is shown inside the confirmation text, so the user
						// sees it before it is posted.
						String status = TwitterConnection.createShareMessage(station, song.getArtist());
						ConfirmBox box = new ConfirmBox(shell, SWT.NONE);
						box.setText("Post Twitter Status");
						box.setMessage("Do you want to post the status \""+status+"\" on Twitter?");
						// ConfirmBox.open runs its own nested event loop, so this handler waits
						// here until the user answers.
						boolean confirm = box.open();
						if(confirm){
							TwitterConnection.shareSation(station, song.getArtist());
						}
						// The menu closes whether or not the post was confirmed.
						close();
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
			tweet.setBounds(x, buttonOffsetY+totalOffset, width, barheight);
			totalOffset = totalOffset + height;
		}
		
		if(FacebookFacade.hasAccess()){
			final Button fb = new Button(dialog, SWT.PUSH);
			fb.setText("Share on Facebook");
			fb.addSelectionListener(new SelectionListener () {
				public void widgetSelected(SelectionEvent e) {
					if(!FacebookFacade.hasAccess()){
						TimedMessageBox msg = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
						msg.setMessage("You must first connect to Facebook in Settings.");
						msg.open();
						
					}else{
						ConfirmBox box = new ConfirmBox(shell, SWT.NONE);
						box.setText("Post Facebook Status");
						box.setMessage("Do you want to post the soundtracker status on Facebook?");
						boolean confirm = box.open();
						if(confirm){
							// The share event is logged only after a confirmed post.
							FacebookFacade.statusPost(station);
							UIController.logGoogleAnalytics("share", "shareFacebook", "");

						}
						close();
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
			fb.setBounds(x, buttonOffsetY+totalOffset, width, barheight);
			totalOffset = totalOffset + height;
		}
		
		final Button cancelButton = new Button(dialog, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				close ();
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Cancel always takes the last row, after however many optional buttons were added.
		cancelButton.setBounds(x, buttonOffsetY+totalOffset, width, barheight);

		dialog.open();
		Display display = parent.getDisplay();
		// Blocks until the shell is disposed by one of the button handlers.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return false;
	}

	public void close(){
		shell.dispose();
	}
	
	public void setMessage(String msg){
	}
	
	public boolean isConfirmed() {
		return false;
	}
	
	/**
	 * Same approach as ConfirmBox.getFont: it copies the shell font's first FontData with a new
	 * height, so it needs open() to have set the shell.
	 */
	public Font getFont(int size, Color color){
		Font f = shell.getFont();
		
		FontData[] allFontData = f.getFontData();
		FontData fd = allFontData[0];
		fd.setHeight(size);
		
		return new Font(shell.getDisplay(), fd);
	}
	
	public void setBackground(Color color){
		shell.setBackground(color);
	}


	
}
