/*
 * Fetches the artwork of slot index off the UI thread and queues an AlbumCoverUpdateTask. That
 * task stores the cover and refreshes the visible widgets when the slot is current or next.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class AlbumCoverUpdateThread extends java.lang.Thread {
	final int index;
	final SoundtrckrPlayerMP4 player;

	AlbumCoverUpdateThread(SoundtrckrPlayerMP4 player, int index) {
		this.player = player;
		this.index = index;
	}

	public void run() {

		try {
			final ImageData imageData = player.getImageData(player.songs[index].getArtworkUrl());
			UIController.executeInUIThread(new AlbumCoverUpdateTask(this, imageData));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
