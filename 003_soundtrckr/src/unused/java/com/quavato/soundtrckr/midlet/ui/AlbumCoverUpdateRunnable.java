/*
 * Stores a 220x220 cover for the thread's slot, then refreshes the screen if that slot is on show:
 * the main art with artist and title when it is the current song, or the next art with artist when
 * it is the slot right after.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class AlbumCoverUpdateRunnable implements Runnable {
	private final AlbumCoverUpdateThread	thread;
	private final ImageData					imageData;

	AlbumCoverUpdateRunnable(final AlbumCoverUpdateThread albumCoverUpdateThread, final ImageData imageData) {
		this.thread = albumCoverUpdateThread;
		this.imageData = imageData;
	}

	public void run() {
		try {
			thread.player.albumCovers[thread.index] = new	Image(thread.player.shell.getDisplay(), imageData.scaledTo(
							220, 220));
			if (thread.index == thread.player.currentIndex) {
				thread.player.albumArt.setImage(thread.player.albumCovers[thread.index]);
				thread.player.songTitle.setText(thread.player.songs[thread.player.currentIndex].getArtist() + "\n" + thread.player.songs[thread.player.currentIndex].getTitle());
			} else if (thread.index == thread.player.currentIndex + 1) {
				thread.player.nextAlbumArt.setImage(thread.player.albumCovers[thread.index]);
				thread.player.nextSongTitle.setText(thread.player.songs[thread.index].getArtist());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}
}
