/*
 * Handles the AOL invite button. Pressing shows its pressed image; releasing restores the image,
 * opens the web-mail login screen in AOL mode for the previous screen, and closes the invite
 * screen.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class AolInviteListener implements MouseListener {

	private final SettingsInviteUI ui;

	AolInviteListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {

	}

	public void mouseDown(MouseEvent e) {
		this.ui.aolButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.aolButton.setPressed(false);
		UIController.showWebMailLoginUI(this.ui.getLast(), WebMailLoginUI.AOL);
		this.ui.close();
	}
}
