/*
 * Loads artwork image data for one slot away from the UI thread, then queues a NextAlbumArtUpdater
 * to store the cover and refresh the next-up preview.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class NextAlbumArtThread extends Thread {

	final int index;
	final SoundtrckrS60PlayerMP4 mp;

	NextAlbumArtThread(SoundtrckrS60PlayerMP4 mp, int i) {
		this.mp = mp;
		this.index = i;
	}

	public void run() {
		try {
			ImageData imageData = mp.getImageData(mp.songs[index].getArtworkUrl());

			UIController.executeInUIThread(new NextAlbumArtUpdater(this, imageData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
