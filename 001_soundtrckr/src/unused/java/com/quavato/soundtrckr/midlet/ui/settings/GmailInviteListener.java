/*
 * Handles the Gmail invite button. Pressing shows its pressed image; releasing restores it, asks
 * UIController for the web-mail login screen in Gmail mode with the previous screen, and closes
 * this one.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class GmailInviteListener implements MouseListener {

	private final SettingsInviteUI ui;

	GmailInviteListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		this.ui.gmailButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.gmailButton.setPressed(false);
		UIController.showWebMailLoginUI(this.ui.getLast(), WebMailLoginUI.GMAIL);
		this.ui.close();
	}
}
