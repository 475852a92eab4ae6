/*
 * Builds the invite-friends screen: a header and one navigation button chosen by the previous
 * screen, a wrapping intro text, and seven stacked image buttons, one per invite channel. Each
 * button gets its own listener from this package. The listeners read the package-private button
 * fields to switch pressed images, and use getLast and getShell to navigate or to show warnings.
 * doLayout creates only one of settingsButton and backButton, so the other field stays null.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.ercp.swt.mobile.MobileShell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

/**
 * Invite to Friends UI.
 *
 * Lists the different invite modes & allows user to pick one
 */
public class SettingsInviteUI extends SoundtrckrAbstractUI {

	/**
	 * Package-private so the listeners in this package can toggle each button's pressed image;
	 * only the one matching the header branch taken in doLayout gets a value.
	 */
	ImageButton settingsButton;
	ImageButton backButton;

	ImageButton abButton;
	ImageButton facebookButton;
	ImageButton twitterButton;
	ImageButton gmailButton;
	ImageButton yahooButton;
	ImageButton hotmailButton;
	ImageButton aolButton;

	public SettingsInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	/**
	 * doLayout reads last to pick its header, so a previous screen meant to affect that choice has
	 * to be set before layout.
	 */
	public void setLast(SoundtrckrAbstractUI last) {
		this.last = last;
	}

	public void doLayout() {
		// The header and navigation button end at the same right edge, 347, on both paths: a
		// 236-wide header plus the settings button at x 235 with width 112, or a 252-wide header
		// plus the back button at x 251 with width 96.
		if(last != null && last instanceof SettingsUI) {
			Label headerLabel = new Label(shell, SWT.CENTER);
			headerLabel.setImage(loadImage("Invite-friends-header.png"));	//$NON-NLS-1$
			headerLabel.setBounds(0, 0, 236, 70);

			settingsButton = new ImageButton(shell, "Settings-invite-button-INACTIVE.png", "Settings-invite-button-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
			settingsButton.setBounds(235, 0, 112, 70);
			settingsButton.addMouseListener(new SettingsButtonListener(this));
		} else {
			Label headerLabel = new Label(shell, SWT.CENTER);
			headerLabel.setImage(loadImage("Invite-friends-header2.png"));	//$NON-NLS-1$
			headerLabel.setBounds(0, 0, 252, 70);

			backButton = new ImageButton(shell, "Back-invite-button-INACTIVE.png", "Back-invite-button-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
			backButton.setBounds(251, 0, 96, 70);
			backButton.addMouseListener(new BackButtonListener(this));
		}
		initBase();

		Label title = new Label(shell, SWT.LEFT | SWT.WRAP);
		title.setText("Soundtracker is more fun when you can discover " //$NON-NLS-1$
						+ "and share music with your friends.  Invite friends to Soundtrckr"); //$NON-NLS-1$
		title.setBackground(black);

		title.setFont(getFont(6));
		title.setForeground(white);
		title.setBounds(25, 90, 313, 90);

		// The invite buttons share x 21 and width 317 and step down 65 pixels each, from y 190 to
		// 580; with a height of 62 this leaves a 3-pixel gap, and the last button ends at y 642.
		abButton = new ImageButton(shell, "Invite-AB-INACTIVE.png", "Invite-AB-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		abButton.setBounds(21, 190, 317, 62);
		abButton.addMouseListener(new AddressBookInviteListener(this));

		facebookButton = new ImageButton(shell, "Invite-facebook-INACTIVE.png", "Invite-facebook-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		facebookButton.setBounds(21, 255, 317, 62);
		facebookButton.addMouseListener(new FacebookInviteListener(this));

		twitterButton = new ImageButton(shell, "Invite-twitter-INACTIVE.png", "Invite-twitter-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		twitterButton.setBounds(21, 320, 317, 62);
		twitterButton.addMouseListener(new TwitterInviteListener(this));

		gmailButton = new ImageButton(shell, "Invite-gmail-INACTIVE.png", "Invite-gmail-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		gmailButton.setBounds(21, 385, 317, 62);
		gmailButton.addMouseListener(new GmailInviteListener(this));

		yahooButton = new ImageButton(shell, "Invite-yahoo-INACTIVE.png", "Invite-yahoo-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		yahooButton.setBounds(21, 450, 317, 62);
		yahooButton.addMouseListener(new YahooInviteListener(this));

		aolButton = new ImageButton(shell, "invite-aol-INACTIVE.png", "invite-aol-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		aolButton.setBounds(21, 515, 317, 62);
		aolButton.addMouseListener(new AolInviteListener(this));

		hotmailButton = new ImageButton(shell, "Invite-hotmail-INACTIVE.png", "Invite-hotmail-DEPRESSED.png");	//$NON-NLS-1$ //$NON-NLS-2$
		hotmailButton.setBounds(21, 580, 317, 62);
		hotmailButton.addMouseListener(new HotmailInviteListener(this));
	}

	// package access to the inherited protected state for the listeners
	SoundtrckrAbstractUI getLast() {
		return last;
	}

	/**
	 * Lets the Facebook and Twitter listeners parent their warning boxes on this screen's shell.
	 */
	MobileShell getShell() {
		return shell;
	}
}
