package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

/**
 * Same download as AlbumCoverThread, but the UI task also refreshes on-screen widgets for a
 * visible slot.
 */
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
			final AlbumCoverUpdateTask albumCoverUpdateTask = new AlbumCoverUpdateTask(this,
					imageData);
			UIController.executeInUIThread(albumCoverUpdateTask);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
