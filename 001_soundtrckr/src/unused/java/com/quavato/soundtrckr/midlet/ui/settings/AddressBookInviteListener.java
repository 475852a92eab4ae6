/*
 * Tracks press and release of the address-book invite button on SettingsInviteUI, switching only
 * its pressed image; releasing it neither navigates nor closes the screen.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class AddressBookInviteListener implements MouseListener {

	private final SettingsInviteUI ui;

	AddressBookInviteListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {

	}

	public void mouseDown(MouseEvent e) {
		this.ui.abButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.abButton.setPressed(false);
	}
}
