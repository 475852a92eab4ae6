/*
 * Handles the back button that appears when the invite screen was not opened from SettingsUI.
 * Releasing it restores the button image, shows the friends screen for the previous screen and
 * closes this one.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class BackButtonListener implements MouseListener {

	private final SettingsInviteUI ui;

	BackButtonListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		this.ui.backButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.backButton.setPressed(false);
		UIController.showMyFriends(this.ui.getLast());
		this.ui.close();
	}
}
