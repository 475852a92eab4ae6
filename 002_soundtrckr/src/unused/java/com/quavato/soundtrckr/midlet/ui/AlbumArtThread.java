/*
 * Loads image data from the artwork URL of the song in one slot, away from the UI thread, then
 * queues an AlbumArtUpdater on the UI thread to show it.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class AlbumArtThread extends Thread {

	final int index;
	final SoundtrckrS60PlayerMP4 mp;

	AlbumArtThread(SoundtrckrS60PlayerMP4 mp, int i) {
		this.mp = mp;
		this.index = i;
	}

	public void run() {
		System.err.println("RUN PLAYER 13");
		try {
			// Any failure, such as an empty song slot, is printed, and then no UI update is
			// queued.
			ImageData imageData = mp.getImageData(mp.songs[index].getArtworkUrl());

			UIController.executeInUIThread(new AlbumArtUpdater(this, imageData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
