/*
 * Stores a 220×220 cover for one slot on the UI thread and refreshes the on-screen widgets when
 * that slot is the current or the next one.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class AlbumCoverUpdateTask implements Runnable {
	private final AlbumCoverUpdateThread outer;
	final private ImageData imageData;

	AlbumCoverUpdateTask(AlbumCoverUpdateThread outer, ImageData imageData) {
		this.outer = outer;
		this.imageData = imageData;
	}

	public void run() {

		try {
			outer.player.albumCovers[outer.index] = new Image(outer.player.shell.getDisplay(),
					imageData.scaledTo(220, 220));

			// The next slot is matched only as currentIndex + 1. With currentIndex 2 and index 0,
			// neither branch runs and only the stored cover changes.
			if (outer.index == outer.player.currentIndex) {
				outer.player.albumArt.setImage(outer.player.albumCovers[outer.index]);
				outer.player.songTitle.setText(outer.player.songs[outer.player.currentIndex]
						.getArtist()
						+ "\n" + outer.player.songs[outer.player.currentIndex].getTitle());
			} else if (outer.index == outer.player.currentIndex + 1) {
				outer.player.nextAlbumArt.setImage(outer.player.albumCovers[outer.index]);
				outer.player.nextSongTitle.setText(outer.player.songs[outer.index].getArtist());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
