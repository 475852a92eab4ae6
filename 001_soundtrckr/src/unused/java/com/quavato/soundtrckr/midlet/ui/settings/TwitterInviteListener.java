/*
 * Handles the Twitter invite button and opens the Twitter friends screen on release, but only when
 * TwitterConnection reports a connection.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class TwitterInviteListener implements MouseListener {

	private final SettingsInviteUI ui;

	TwitterInviteListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		this.ui.twitterButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		this.ui.twitterButton.setPressed(false);

		// When there is no connection, a warning box opens on this screen's shell with its text
		// set as the box title, and the method returns without closing the invite screen.
		if (!TwitterConnection.isConnected()) {
			TimedMessageBox message = new TimedMessageBox(this.ui.getShell(),
					SWT.ICON_WARNING);
			message.setText("Please log into Twitter first."); //$NON-NLS-1$
			message.open();
			return;
		}

		UIController.showTwitterFriends(this.ui.getLast());
		this.ui.close();
	}

}
