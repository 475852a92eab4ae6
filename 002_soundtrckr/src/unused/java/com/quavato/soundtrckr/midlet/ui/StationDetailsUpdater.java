/*
 * On the UI thread, fills the owner name, owner location, station name and 40-pixel owner image
 * from the current station.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class StationDetailsUpdater implements Runnable {

	private final StationDetailsThread thread;

	StationDetailsUpdater(StationDetailsThread o) {
		this.thread = o;
	}

	public void run() {
		try {
			// A new station shows the current user's name instead of the stored owner name.
			if (thread.mp.station.isNewStation()) {
				thread.mp.ownerName.setText(UIController.getUser().getName());
			} else {
				thread.mp.ownerName.setText(thread.mp.station.getOwnerName());
			}
			thread.mp.ownerLocation.setText(thread.mp.station
					.getOwnerLocation());
			thread.mp.stationName.setText(thread.mp.station.getName());
			// A station without an owner is given the current user, so the image check below has
			// an owner to read. With no image data, the label is cleared.
			if (thread.mp.station.getOwner() == null) {
				thread.mp.station.setOwner(UIController.getUser());
			}
			if (thread.mp.station.getOwner().getImageData() != null) {
				ImageData imageData = thread.mp.station.getOwner()
						.getImageData();
				thread.mp.ownerLabel.setImage(new Image(
						thread.mp.shell.getDisplay(), imageData.scaledTo(40, 40)));
			} else {
				thread.mp.ownerLabel.setImage(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
