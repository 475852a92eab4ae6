/*
 * Fetches the artwork of the song at index through the player's getImageData off the UI thread,
 * then queues an AlbumCoverRunnable that stores it in the same slot. An exception is printed, and
 * no runnable is queued.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

class AlbumCoverThread extends Thread {
	final int				index;
	final SoundtrckrPlayer	player;

	AlbumCoverThread(final SoundtrckrPlayer player, final int index) {
		super();
		this.player = player;
		this.index = index;
	}

	public void run() {
		try {
			final ImageData imageData = player.getImageData(player.songs[index].getArtworkUrl());
			UIController.executeInUIThread(new AlbumCoverRunnable(this, imageData));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
