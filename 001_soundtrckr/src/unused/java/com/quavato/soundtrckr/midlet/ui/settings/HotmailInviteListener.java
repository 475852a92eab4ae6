/*
 * Handles the Hotmail invite button. Pressing shows its pressed image; releasing restores it, asks
 * UIController for the web-mail login screen in Hotmail mode with the previous screen, and closes
 * this one.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class HotmailInviteListener implements MouseListener {

	private final SettingsInviteUI ui;

	HotmailInviteListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		this.ui.hotmailButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.hotmailButton.setPressed(false);
		UIController.showWebMailLoginUI(this.ui.getLast(), WebMailLoginUI.HOTMAIL);
		this.ui.close();
	}
}
