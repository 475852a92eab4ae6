/*
 * Builds the station header on the UI thread as OwnerLabelThread's queued task: an owner name
 * label, a station title label, and the owner picture label stored in player.ownerLabel, each
 * placed with fixed bounds on the player shell. Any exception stops the rest of the layout at that
 * point.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

class OwnerLabelRunnable implements Runnable {
	private final OwnerLabelThread thread;

	OwnerLabelRunnable(final OwnerLabelThread ownerLabelThread) {
		this.thread = ownerLabelThread;
	}

	public void run() {
		try {
			// The placeholder is loaded from missing_person.png and replaced by a 40x40 copy the
			// first time it is needed.
			if (thread.player.missingPerson == null) {
				thread.player.missingPerson = thread.player.getImage("missing_person.png");
				ImageData id = thread.player.missingPerson.getImageData();
				id = id.scaledTo(40, 40);
				thread.player.missingPerson = new Image(thread.player.shell.getDisplay(), id);
			}

			final Label ownerLabel = new Label(thread.player.shell, SWT.LEFT);
			// A station flagged as new shows the current user's name instead of getOwnerName.
			if (thread.player.station.isNewStation()) {
				ownerLabel.setText(UIController.getUser().getName());
			} else {
				ownerLabel.setText(thread.player.station.getOwnerName());
			}
			ownerLabel.setForeground(thread.player.white);
			ownerLabel.setBackground(new Color(thread.player.shell.getDisplay(), 0, 67, 125));
			ownerLabel.setFont(thread.player.getFont(4));
			ownerLabel.setBounds(210, 45, 100, 20);

			final Label title = new Label(thread.player.shell, SWT.LEFT);
			title.setText(thread.player.station.getName());
			title.setBackground(new Color(thread.player.shell.getDisplay(), 43, 110, 172));
			title.setForeground(thread.player.white);
			title.setFont(thread.player.getFont(7));
			title.setBounds(155, 0, 200, 33);

			thread.player.ownerLabel = new Label(thread.player.shell, SWT.CENTER);
			// A station with no owner is given the current user, so the image check below can call
			// getOwner without a null check.
			if (thread.player.station.getOwner() == null) {
				thread.player.station.setOwner(UIController.getUser());
			}
			if (thread.player.station.getOwner().getImageData() != null) {
				final ImageData id = thread.player.station.getOwner().getImageData();
				thread.player.ownerLabel.setImage(new Image(thread.player.shell.getDisplay(), id.scaledTo(40, 40)));
			} else {
				// Without owner image data, the placeholder is loaded and scaled again here, even
				// if the block at the top has already made it.
				thread.player.missingPerson = thread.player.getImage("missing_person.png");
				ImageData id = thread.player.missingPerson.getImageData();
				id = id.scaledTo(40, 40);
				thread.player.missingPerson = new Image(thread.player.shell.getDisplay(), id);
				thread.player.ownerLabel.setImage(thread.player.missingPerson);
			}
			thread.player.ownerLabel.setBounds(160, 45, 40, 40);

		} catch (final Exception e1) {
			e1.printStackTrace();
		}
	}
}
