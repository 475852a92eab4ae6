/*
 * Builds a settings screen from image buttons placed at fixed pixel positions on the shell: a
 * header row with a back button, then eight option buttons stacked down the screen. Each button
 * shows its pressed image on mouse down. On mouse up it restores the image and acts, mostly by
 * asking UIController to show another screen and passing lastUI along as the screen to return to.
 * setLast decides what lastUI holds, and the back button closes this screen and reopens lastUI.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.FacebookFacade;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;

public class SettingsUI extends SoundtrckrAbstractUI {
	
	ImageButton backButton;
	ImageButton editProfileButton, 
				facebookButton,
				twitterButton,
				inviteButton,
				sharingButton,
				feedbackButton,
				aboutButton,
				signOutButton;
	public SettingsUI(SoundtrckrMidlet m) {
		super(m);
	}

	/**
	 * Any other UI, null included, replaces lastUI. This matters because the back button and most
	 * option buttons below pass lastUI on.
	 */
	public void setLast(SoundtrckrAbstractUI ui) {
		// Settings screens are never recorded as the UI to return to
		if (ui instanceof SettingsUI)
			return;
		
		lastUI = ui;
	}
	
	public void doLayout() {
		// The header row spans x 0 to 359: the title covers 0–252, this button 251–347 and the end
		// cap 347–359.
		backButton = new ImageButton(shell, "back_inactive.png", "back_pressed.png");
		backButton.setBounds(251, 0, 96, 70);
		// Every button here follows the same pattern: mouseDown sets the pressed image and mouseUp
		// clears it before acting, so a release always restores the inactive look. Double clicks
		// are ignored.
		backButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				backButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				backButton.setPressed(false);
				// This screen is closed first, and lastUI is reopened only when one was recorded.
				// With null, back just closes.
				close();
				if (lastUI != null)
					lastUI.open();
			}
		});

		/*
		 * Title
		 */
		Label label;
		label = new Label(shell, SWT.CENTER);
		label.setImage(loadImage("Settings-header.png"));
		label.setBounds(0, 0, 252, 70);

		/*
		 * HEADER_END
		 */
		Label headerEnd;
		headerEnd = new Label(shell, SWT.CENTER);
		headerEnd.setImage(loadImage("header_end.png"));
		headerEnd.setBounds(347, 0, 12, 70);

		/*
		 * Edit profile
		 */
		editProfileButton = new ImageButton(shell,
				"Edit-profile-button-INACTIVE.png",
				"Edit-profile-button-DEPRESSED.png");
		// Option rows start at y 90 and step 65 pixels. With a height of 62, each row leaves a
		// 3-pixel gap; row n sits at 90 + 65 * n, so Sign Out (n = 7) spans y 545 to 607.
		editProfileButton.setBounds(21, 90, 318, 62);
		editProfileButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				editProfileButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				editProfileButton.setPressed(false);
				UIController.showEditProfile(lastUI);
			}
		});

		/*
		 * Facebook
		 */
		facebookButton = new ImageButton(shell,
				"Edit-Facebook-button-INACTIVE.png",
				"Edit-Facebook-button-DEPRESSED.png");
		facebookButton.setBounds(21, 90 + 65, 318, 62);
		facebookButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				facebookButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				facebookButton.setPressed(false);
				// The && short-circuits, so getToken is only called once hasAccess is true. A
				// token equal to LOGOUT_TOKEN counts as not connected and leads to the Facebook
				// settings screen instead.
				if (FacebookFacade.hasAccess()
						&& !FacebookFacade.getToken().equals(FacebookFacade.LOGOUT_TOKEN)) {
					ConfirmBox box = new ConfirmBox(
							shell,
							SWT.NONE, "Remove", "Cancel");
					box.setText("Facebook Authorized");
					box
							.setMessage("Soundtrkcr is already authorized to connnect to Facebook.  Do want to remove Access?");
					box.open();
					// The result is read right after open returns. Only a confirmed box removes
					// access; a cancel leaves the session untouched and shows no other screen.
					if (box.isConfirmed()) {
						FacebookFacade.logOut();
					}
				} else {
					UIController.showFBSettings(lastUI);
				}
			}
		});

		/*
		 * Twitter
		 */

		twitterButton = new ImageButton(shell,
				"Edit-Twitter-button-INACTIVE.png",
				"Edit-Twitter-button-DEPRESSED.png");
		twitterButton.setBounds(21, 90 + (65 * 2), 318, 62);
		twitterButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				twitterButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				twitterButton.setPressed(false);
				UIController.showTwitterSettings(lastUI);
			}
		});

		/*
		 * Invite friends
		 */

		inviteButton = new ImageButton(shell,
				"Invite-friends-button-INACTIVE.png",
				"Invite-friends-button-DEPRESSED.png");
		inviteButton.setBounds(21, 90 + (65 * 3), 318, 62);
		inviteButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				inviteButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				inviteButton.setPressed(false);
				// Unlike the other option buttons, this passes this screen itself rather than
				// lastUI.
				UIController.showInviteSettings(getThis());
			}
		});

		/*
		 * Sharing preferences
		 */

		sharingButton = new ImageButton(shell,
				"Sharing-prefs-button-INACTIVE.png",
				"Sharing-prefs-button-DEPRESSED.png");
		sharingButton.setBounds(21, 90 + (65 * 4), 318, 62);
		sharingButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				sharingButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				sharingButton.setPressed(false);
				UIController.showApplicationSettings(lastUI);
			}
		});

		/*
		 * Feedback
		 */

		feedbackButton = new ImageButton(shell,
				"Feedback-button-INACTIVE.png",
				"Feedback-button-DEPRESSED.png");
		feedbackButton.setBounds(21, 90 + (65 * 5), 318, 62);
		feedbackButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				feedbackButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				feedbackButton.setPressed(false);
				// This is the only option button that passes no screen to UIController.
				UIController.sendFeedbackEmail();
			}
		});

		/*
		 * About
		 */

		aboutButton = new ImageButton(shell,
				"About-button-INACTIVE.png",
				"About-button-DEPRESSED.png");
		aboutButton.setBounds(21, 90 + (65 * 6), 318, 62);
		aboutButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				aboutButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				aboutButton.setPressed(false);
				UIController.showAboutUI(lastUI);
			}
		});

		/*
		 * Sign Out
		 */
		
		signOutButton = new ImageButton(shell,
				"Sign-out-button-INACTIVE.png",
				"Sign-out-button-DEPRESSED.png");
		signOutButton.setBounds(21, 90 + (65 * 7), 318, 62);
		signOutButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				signOutButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				signOutButton.setPressed(false);
				// The indeterminate tip is made visible before logoutUser and hidden after it
				// returns, so it spans only the logout call. exit() runs only after both.
				TaskTip tip = new TaskTip(shell, SWT.INDETERMINATE);
				tip.setText("Logging Out.....");
				tip.setVisible(true);
				UIController.logoutUser();
				tip.setVisible(false);
				exit();
			}
		});
		new ImageButton(shell,
				"Exit-INACTIVE.png",
				"Exit-DEPRESSED.png");
	}
}
