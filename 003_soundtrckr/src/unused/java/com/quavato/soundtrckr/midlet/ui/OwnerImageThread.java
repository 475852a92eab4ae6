/*
 * Loads the station owner's picture off the UI thread and hands a 40x40 copy to
 * OwnerImageRunnable. The first download is cached on the owner already scaled, so later runs
 * rescale the cached data instead of fetching again.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class OwnerImageThread extends Thread {
	final SoundtrckrPlayer player;

	OwnerImageThread(final SoundtrckrPlayer player) {
		this.player = player;
	}

	public void run() {
		try {

			// An owner without an image URL ends the run with nothing queued.
			if (player.station.getOwner().getOwnerImageURL() == null) {
				return;
			}
			ImageData id = null;
			if (player.station.getOwner().getImageData() == null) {
				id = player.getImageData(player.station.getOwner().getOwnerImageURL());
				id = id.scaledTo(40, 40);
				player.station.getOwner().setImageData(id);
			} else {
				id = player.station.getOwner().getImageData().scaledTo(40, 40);
			}
			UIController.executeInUIThread(new OwnerImageRunnable(this, id));
		}

		catch (final Exception e1) {
			e1.printStackTrace();
		}
	}
}
