/*
 * Builds the station header on the UI thread: a username label, a station name label and an owner
 * picture label, each at a fixed position on the shell. The username is the signed-in user's name
 * for a new station and the station's owner name otherwise. A station without an owner gets the
 * current user as its owner before the picture is chosen. The picture is the owner's image data
 * scaled to 40×40, or the bundled missing_person.png at the same size.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

class StationLabelsTask implements Runnable {
	private final StationLabelsThread outer;

	StationLabelsTask(StationLabelsThread outer) {
		this.outer = outer;
	}

	public void run() {

		try {
			// The placeholder is loaded once and replaced by a 40×40 copy, so later uses get the
			// scaled image.
			if (outer.player.missingPerson == null) {
				outer.player.missingPerson = outer.player.getImage("missing_person.png");
				ImageData imageData = outer.player.missingPerson.getImageData().scaledTo(40, 40);
				outer.player.missingPerson = new Image(outer.player.shell.getDisplay(), imageData);
			}

			Label usernameLabel = new Label(outer.player.shell, SWT.LEFT);

			if (outer.player.station.isNewStation()) {
				usernameLabel.setText(UIController.getUser().getName());
			} else {
				usernameLabel.setText(outer.player.station.getOwnerName());
			}

			usernameLabel.setForeground(outer.player.white);
			usernameLabel.setBackground(new Color(outer.player.shell.getDisplay(), 0, 67, 125));
			usernameLabel.setFont(outer.player.getFont(4));
			usernameLabel.setBounds(210, 45, 100, 20);

			Label headerLabel = new Label(outer.player.shell, SWT.LEFT);
			headerLabel.setText(outer.player.station.getName());
			headerLabel.setBackground(new Color(outer.player.shell.getDisplay(), 43, 110, 172));
			headerLabel.setForeground(outer.player.white);
			headerLabel.setFont(outer.player.getFont(7));
			headerLabel.setBounds(155, 0, 200, 33);

			outer.player.ownerLabel = new Label(outer.player.shell, SWT.CENTER);

			// Setting the owner here means the image-data check below does not dereference a null
			// owner.
			if (outer.player.station.getOwner() == null) {
				outer.player.station.setOwner(UIController.getUser());
			}

			if (outer.player.station.getOwner().getImageData() != null) {
				ImageData imageData = outer.player.station.getOwner().getImageData();
				outer.player.ownerLabel
						.setImage(new Image(outer.player.shell.getDisplay(), imageData
								.scaledTo(40, 40)));
			} else {
				// This branch reloads and rescales the placeholder even when missingPerson is
				// already set, overwriting the shared field.
				outer.player.missingPerson = outer.player.getImage("missing_person.png");
				ImageData imageData = outer.player.missingPerson.getImageData().scaledTo(40, 40);
				outer.player.missingPerson = new Image(outer.player.shell.getDisplay(), imageData);
				outer.player.ownerLabel.setImage(outer.player.missingPerson);
			}

			// The picture goes at x 160, y 45, to the left of the username label at x 210.
			outer.player.ownerLabel.setBounds(160, 45, 40, 40);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
