/*
 * Handles the settings button that appears when the invite screen was opened from SettingsUI.
 * Releasing it restores the button image, returns to the settings screen through UIController and
 * closes this one.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class SettingsButtonListener implements MouseListener {

	private final SettingsInviteUI ui;

	SettingsButtonListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		this.ui.settingsButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.settingsButton.setPressed(false);
		UIController.showSettings(this.ui.getLast());
		this.ui.close();
	}
}
