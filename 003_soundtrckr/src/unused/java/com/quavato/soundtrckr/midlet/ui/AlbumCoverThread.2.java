/*
 * Downloads the artwork of slot index off the UI thread, then queues an AlbumCoverTask that stores
 * the scaled cover. If the download fails, the error is printed and no task is queued.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class AlbumCoverThread extends java.lang.Thread {
	final int index;
	final SoundtrckrPlayerMP4 player;

	AlbumCoverThread(SoundtrckrPlayerMP4 player, int index) {
		this.player = player;
		this.index = index;
	}

	public void run() {

		try {
			final ImageData imageData = player.getImageData(player.songs[index].getArtworkUrl());
			UIController.executeInUIThread(new AlbumCoverTask(this, imageData));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
