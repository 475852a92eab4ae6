/*
 * Makes a 40-pixel image of the station owner away from the UI thread, then queues
 * OwnerImageUpdater to show it. The first time, it downloads the data and caches the scaled
 * version on the owner. Failures are dropped silently.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class OwnerImageThread extends Thread {

	final SoundtrckrS60PlayerMP4 mp;

	OwnerImageThread(SoundtrckrS60PlayerMP4 mp) {
		this.mp = mp;
	}

	public void run() {
		try {
			ImageData data;
			if (mp.station.getOwner().getImageData() == null) {
				data = mp.getImageData(mp.station.getOwner().getOwnerImageURL())
						.scaledTo(40, 40);
				mp.station.getOwner().setImageData(data);
			} else {
				data = mp.station.getOwner().getImageData().scaledTo(40, 40);
			}
			UIController.executeInUIThread(new OwnerImageUpdater(this, data));

		} catch (Exception e) {
		}
	}
}
