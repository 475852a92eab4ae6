/*
 * Runs on the UI thread to turn fetched artwork into a 220-pixel cover for one slot, showing it if
 * that slot is current or next.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class AlbumArtUpdater implements Runnable {

	private final AlbumArtThread thread;
	private final ImageData imageData;

	AlbumArtUpdater(AlbumArtThread o, ImageData data) {
		this.thread = o;
		this.imageData = data;
	}

	public void run() {
		try {
			thread.mp.albumCovers[thread.index] = new Image(thread.mp.shell.getDisplay(),
					imageData.scaledTo(220, 220));
			// Every slot stores its cover, but only the current slot and the slot numbered one
			// above it change widgets. Other slots keep the stored cover for later display.
			if (thread.index == thread.mp.currentIndex) {
				thread.mp.albumArt.setImage(thread.mp.albumCovers[thread.index]);
				thread.mp.songTitle.setText(thread.mp.songs[thread.mp.currentIndex].getArtist() + '\n'
						+ thread.mp.songs[thread.mp.currentIndex].getTitle());
			} else if (thread.index == thread.mp.currentIndex + 1) {

				thread.mp.nextAlbumArt.setImage(thread.mp.albumCovers[thread.index]);
				thread.mp.nextSongTitle.setText(thread.mp.songs[thread.index].getArtist());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
