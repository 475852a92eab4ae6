/*
 * Builds the settings screen: a back arrow, a header and a column of image buttons, each of which
 * swaps its image while held and acts on release. Most actions open another screen through
 * UIController and pass it the inherited last screen rather than this one, so leaving that screen
 * skips settings. setLast keeps last pointing at whatever screen opened settings. The Facebook row
 * checks the stored token before choosing between a removal prompt and the connect screen.
 * Sign-out logs the user out and then exits.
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
	
	ImageButton back;
	ImageButton editProfile, editFB, editTwitter, invite, sharing, feedback, about, signOut, exit;
	
	public SettingsUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}
	
	/**
	 * A SettingsUI is never stored as last, so opening settings from settings keeps the earlier
	 * screen and back cannot return to settings itself.
	 */
	public void setLast(SoundtrckrAbstractUI last) {
		if (last instanceof SettingsUI) {
			return;
		}
		this.last = last;
	}

	@Override
	public void doLayout() {
		//back arrow button to get to last UI
		back = new ImageButton(shell, "back_inactive.png", "back_pressed.png");
		// The arrow starts at x 251, one pixel inside the 252-wide header image, and ends at 347,
		// where the 12-pixel header end begins.
		back.setBounds(251, 0, 96, 70);
		back.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				// Settings closes before the previous screen opens; with no previous screen the
				// release only closes settings.
				close();
				if (last != null) {
					last.open();
				}
			}
		});
		//settings header label
		Label headerLabel = new Label(shell, SWT.CENTER);
		headerLabel.setImage(getImage("Settings-header.png"));
		headerLabel.setBounds(0, 0, 252, 70);
		//settings header right end
		Label headerEndLabel = new Label(shell, SWT.CENTER);
		headerEndLabel.setImage(getImage("header_end.png"));
		headerEndLabel.setBounds(347, 0, 12, 70);
		
		//create buttons
		int currentHeight = 90;
		// Each row is 62 pixels tall and placed 65 apart, leaving a 3-pixel gap. Rows sit at y 90,
		// 155, 220 and so on, so sign-out, the eighth row, lands at 90 + 7 × 65 = 545.
		int increment = 65;
		//edit profile button
		editProfile = new ImageButton(shell, "Edit-profile-button-INACTIVE.png", "Edit-profile-button-DEPRESSED.png");
		editProfile.setBounds(21, currentHeight, 318, 62);
		editProfile.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				editProfile.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				editProfile.setPressed(false);
				// Passing last rather than this hands the edit screen the screen that opened
				// settings.
				UIController.showEditProfile(last);
			}
		});
		currentHeight += increment;
		//edit facebook button
		editFB = new ImageButton(shell, "Edit-Facebook-button-INACTIVE.png", "Edit-Facebook-button-DEPRESSED.png");
		editFB.setBounds(21, currentHeight, 318, 62);
		editFB.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				editFB.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				editFB.setPressed(false);
				// Facebook counts as connected only when access exists and the token is not the
				// logout marker. In that case the user is offered removal; otherwise the connect
				// screen opens.
				if (FacebookFacade.hasAccess() && !FacebookFacade.getToken().equals(FacebookFacade.LOGOUT_TOKEN)) {
					ConfirmBox facebookDialog = new ConfirmBox(shell, SWT.NONE, "Remove", "Cancel");
					facebookDialog.setText("Facebook Authorized");
					facebookDialog.setMessage("Soundtrkcr is already authorized to connnect to Facebook.  Do want to remove Access?");
					facebookDialog.open();
					// Access is dropped only if the box reports a confirmation after open()
					// returns; Cancel leaves the token as it was.
					if (facebookDialog.isConfirmed()) {
						FacebookFacade.logOut();
					}
				} else {
					UIController.showFBSettings(last);
				}
			}
		});
		currentHeight += increment;
		//edit twitter button
		editTwitter = new ImageButton(shell, "Edit-Twitter-button-INACTIVE.png", "Edit-Twitter-button-DEPRESSED.png");
		editTwitter.setBounds(21, currentHeight, 318, 62);
		editTwitter.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				editTwitter.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				editTwitter.setPressed(false);
				UIController.showTwitterSettings(last);
			}
		});
		currentHeight += increment;
		//invite button
		invite = new ImageButton(shell, "Invite-friends-button-INACTIVE.png", "Invite-friends-button-DEPRESSED.png");
		invite.setBounds(21, currentHeight, 318, 62);
		invite.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				invite.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				invite.setPressed(false);
				// Unlike the other rows, this one passes the settings screen itself, so going back
				// from the invite screen returns here.
				UIController.showInviteSettings(getThis());
			}
		});
		currentHeight += increment;
		//sharing button
		sharing = new ImageButton(shell, "Sharing-prefs-button-INACTIVE.png", "Sharing-prefs-button-DEPRESSED.png");
		sharing.setBounds(21, currentHeight, 318, 62);
		sharing.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				sharing.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				sharing.setPressed(false);
				UIController.showApplicationSettings(last);
			}
		});
		currentHeight += increment;
		//feedback button
		feedback = new ImageButton(shell, "Feedback-button-INACTIVE.png", "Feedback-button-DEPRESSED.png");
		feedback.setBounds(21, currentHeight, 318, 62);
		feedback.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				feedback.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				feedback.setPressed(false);
				// Feedback opens no screen; this screen stays as it is.
				UIController.sendFeedbackEmail();
			}
		});
		currentHeight += increment;
		//about button
		about = new ImageButton(shell, "About-button-INACTIVE.png", "About-button-DEPRESSED.png");
		about.setBounds(21, currentHeight, 318, 62);
		about.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				about.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				about.setPressed(false);
				UIController.showAboutUI(last);
			}
		});
		currentHeight += increment;
		//sign out button
		signOut = new ImageButton(shell, "Sign-out-button-INACTIVE.png", "Sign-out-button-DEPRESSED.png");
		signOut.setBounds(21, currentHeight, 318, 62);
		signOut.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				signOut.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				signOut.setPressed(false);
				// The indeterminate tip is made visible, logoutUser runs on this listener's
				// thread, and the tip is hidden again before exit() is called.
				TaskTip logoutTip = new TaskTip(shell, SWT.INDETERMINATE);
				logoutTip.setText("Logging Out.....");
				logoutTip.setVisible(true);
				UIController.logoutUser();
				logoutTip.setVisible(false);
				exit();
			}
		});
		
		exit = new ImageButton(shell, "Exit-INACTIVE.png", "Exit-DEPRESSED.png");
	}

}
