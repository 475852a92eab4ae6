/*
 * Handles the Facebook invite button and opens the Facebook invite screen on release, but only
 * when FacebookFacade reports access.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.FacebookFacade;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class FacebookInviteListener implements MouseListener {

	private final SettingsInviteUI ui;

	FacebookInviteListener(SettingsInviteUI ui) {
		this.ui = ui;
	}

	public void mouseDoubleClick(MouseEvent e) {

	}

	public void mouseDown(MouseEvent e) {
		this.ui.facebookButton.setPressed(true);
	}

	public void mouseUp(MouseEvent e) {
		// The pressed image is cleared before the access check, so the button looks released
		// whichever way the check goes.
		this.ui.facebookButton.setPressed(false);

		// Without access, a warning box opens on this screen's shell and the method returns, so
		// the invite screen stays open.
		if (!FacebookFacade.hasAccess()) {
			TimedMessageBox message = new TimedMessageBox(this.ui.getShell(),
					SWT.ICON_WARNING);
			message.setText("Facebook Access"); //$NON-NLS-1$
			message.setMessage("Please log into Facebook first."); //$NON-NLS-1$
			message.open();
			return;
		}

		UIController.showFBInviteUI(this.ui.getLast());
		this.ui.close();
	}
}
