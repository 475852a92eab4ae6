/*
 * Prepares the station owner's picture off the UI thread and queues an OwnerImageTask to show it.
 * With no image URL, nothing is shown. Otherwise the image is downloaded once and cached on the
 * owner, and later runs rescale the cached copy.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class OwnerImageThread extends java.lang.Thread {
	final SoundtrckrPlayerMP4 player;

	OwnerImageThread(SoundtrckrPlayerMP4 player) {
		this.player = player;
	}

	public void run() {
		ImageData imageData;

		try {
			if (player.station.getOwner().getOwnerImageURL() == null) {
				return;
			} else if (player.station.getOwner().getImageData() == null) {
				imageData = player.getImageData(player.station.getOwner().getOwnerImageURL())
						.scaledTo(40, 40);
				// The cache holds data already scaled to 40×40, so scaling it again to 40×40 keeps
				// the size.
				player.station.getOwner().setImageData(imageData);
			} else {
				imageData = player.station.getOwner().getImageData().scaledTo(40, 40);
			}

			UIController.executeInUIThread(new OwnerImageTask(this, imageData));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
