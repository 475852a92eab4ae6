/*
 * Invite-friends menu, with a header that depends on the screen that opened it, a short
 * explanatory text and a column of six buttons. The buttons open an address-book invite, a
 * Facebook invite, a Twitter friends list, or a web-mail login for Gmail, Yahoo, AOL or Hotmail.
 * Each button shows its pressed image on mouse down. On release it restores the image, opens its
 * target with last passed along, and closes this screen. The Facebook and Twitter buttons first
 * check for a login and show a warning instead when there is none. setLast should be called before
 * doLayout, since the header and every target depend on last.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;

public class SettingsInviteUI extends SoundtrckrAbstractUI {


	ImageButton settings;
	ImageButton back;
	ImageButton addressBook;
	ImageButton facebook;
	ImageButton twitter;
	ImageButton gmail;
	ImageButton yahoo;
	ImageButton hotmail;
	ImageButton aol;

	public SettingsInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	/**
	 * last decides the header style and is passed to every screen opened from here, so those
	 * screens can lead back.
	 */
	public void setLast(SoundtrckrAbstractUI su){
		last = su;
	}
	
	public void doLayout(){
	
		// Only a SettingsUI caller gets the Settings button; a null last or any other screen gets
		// the Back-to-friends header.
		if (last != null) {
			if (last instanceof SettingsUI) {
				createFromSettingsHeader();
			} else {
				createFromFriendsHeader();
			}
		} else {
			createFromFriendsHeader();
		}
		
		createHeaderEnd();
		
		Label text = new Label(shell, SWT.LEFT | SWT.WRAP);
		
		text.setText("Soundtracker is more fun when you can discover and share music with your friends. Invite friends to Soundtracker.");
		text.setBackground(black);
		text.setFont(getFont(6));
		text.setForeground(white);
		text.setBounds(25, 90, 313, 90);
		
		// The text ends at y 180, so the buttons start at 190 and step by 65 for a 62-pixel
		// height, leaving 3-pixel gaps. That places them at 190, 255, 320, 385, 450 and 515, and
		// the last one ends at 577.
		int pos = 190;
		int increment = 65;
		addressBook = new ImageButton(shell,"Invite-AB-INACTIVE.png",
				"Invite-AB-DEPRESSED.png");
		addressBook.setBounds(21, pos, 317, 62);
		
		addressBook.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				addressBook.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				addressBook.setPressed(false);
				// The address-book path is the one route here that skips any login check.
				UIController.showAddressBookFollowUI(last);
				
				close();
			}});
		
		pos+= increment;
		facebook = new ImageButton(shell,"Invite-facebook-INACTIVE.png",
				"Invite-facebook-DEPRESSED.png");
		facebook.setBounds(21, pos, 317, 62);
		
		facebook.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				facebook.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				facebook.setPressed(false);
				
				// Without Facebook access, a warning is shown and the screen stays open so the
				// user can pick another channel.
				if (!FacebookFacade.hasAccess()) {
					
					TimedMessageBox tm = new TimedMessageBox(shell, SWT.ICON_WARNING);
					tm.setText("Facebook Access");
					tm.setMessage("Please log into Facebook first.");
					tm.open();
				
					return;
				}
				
				UIController.showFBInviteUI(last);
				
				close();
			}});
		
		
		pos+= increment;
		twitter = new ImageButton(shell,"Invite-twitter-INACTIVE.png",
				"Invite-twitter-DEPRESSED.png");
		twitter.setBounds(21, pos, 317, 62);
		
		twitter.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				twitter.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				twitter.setPressed(false);
				
				//not login, ask the user to login
								
				if (!TwitterConnection.isConnected()) {
					TimedMessageBox tm = new TimedMessageBox(shell, SWT.ICON_WARNING);
					tm.setText("Please log into Twitter first.");
					tm.open();
							
					return;
				} 
				
				
				UIController.showTwitterFriends(last);
				
				close();
			}});
		
		pos+= increment;
		gmail = new ImageButton(shell,"Invite-gmail-INACTIVE.png",
				"Invite-gmail-DEPRESSED.png");
		gmail.setBounds(21, pos, 317, 62);
		
		gmail.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				gmail.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				gmail.setPressed(false);
				
				// The WebMailLoginUI constant selects the provider, so the four web-mail buttons
				// differ only in that constant and their images.
				UIController.showWebMailLoginUI(last, WebMailLoginUI.GMAIL);
				
				close();
			}});
		
		pos+= increment;
		yahoo = new ImageButton(shell,"Invite-yahoo-INACTIVE.png",
				"Invite-yahoo-DEPRESSED.png");
		yahoo.setBounds(21, pos, 317, 62);
		
		yahoo.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				yahoo.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				yahoo.setPressed(false);
				
				UIController.showWebMailLoginUI(last, WebMailLoginUI.YAHOO);
				
				close();
			}});
		
		pos+= increment;
		// On screen AOL sits above Hotmail, even though the fields are declared in the reverse
		// order.
		aol = new ImageButton(shell,"invite-aol-INACTIVE.png",
				"invite-aol-DEPRESSED.png");
		aol.setBounds(21, pos, 317, 62);
		
		aol.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				aol.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				aol.setPressed(false);
				
				UIController.showWebMailLoginUI(last, WebMailLoginUI.AOL);
				
				close();
			}});
		
		pos+= increment;
		hotmail = new ImageButton(shell,"Invite-hotmail-INACTIVE.png",
				"Invite-hotmail-DEPRESSED.png");
		hotmail.setBounds(21, pos, 317, 62);
		
		hotmail.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				hotmail.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				hotmail.setPressed(false);
				
				UIController.showWebMailLoginUI(last, WebMailLoginUI.HOTMAIL);
				
				close();
			}});
		
		 
	}
	
	/**
	 * Header covers x 0 to 236 and the Settings button 235 to 347, overlapping the header by one
	 * pixel.
	 */
	protected void createFromSettingsHeader() {
		Label header = new Label(shell, SWT.CENTER);
		header.setImage(getImage("Invite-friends-header.png"));
		header.setBounds(0, 0, 236, 70);

		settings = new ImageButton(shell,
				"Settings-invite-button-INACTIVE.png",
				"Settings-invite-button-DEPRESSED.png");
		settings.setBounds(235, 0, 112, 70);

		settings.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				settings.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				settings.setPressed(false);
				// Returns to settings and passes last on unchanged.
				UIController.showSettings(last);
				close();
			}});
	};

	/**
	 * Used for every caller other than SettingsUI, including a null last; its Back button opens
	 * the friends screen.
	 */
	protected void createFromFriendsHeader() {
		Label header = new Label(shell, SWT.CENTER);
		header.setImage(getImage("Invite-friends-header2.png"));
		header.setBounds(0, 0, 252, 70);

		back = new ImageButton(shell, "Back-invite-button-INACTIVE.png",
				"Back-invite-button-DEPRESSED.png");
		back.setBounds(251, 0, 96, 70);

		back.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
				
				
			}

			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
				
			}

			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				
				UIController.showMyFriends(last);
				
				close();

			}});
	};
	

}
