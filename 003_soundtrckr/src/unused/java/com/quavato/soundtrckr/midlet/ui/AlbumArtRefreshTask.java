/*
 * Runs on the UI thread to show the current slot's cover, artist and title, plus a 105×105
 * thumbnail of the next slot's cover with its artist. It reads currentIndex and nextIndex when it
 * runs.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

class AlbumArtRefreshTask implements Runnable {
	private final AlbumArtRefreshThread outer;

	AlbumArtRefreshTask(AlbumArtRefreshThread outer) {
		this.outer = outer;
	}

	public void run() {

		try {
			outer.player.albumArt.setImage(outer.player.albumCovers[outer.player.currentIndex]);
			outer.player.songTitle.setAlignment(SWT.LEFT);
			outer.player.songTitle
					.setText(outer.player.songs[outer.player.currentIndex].getArtist() + "\n"
							+ outer.player.songs[outer.player.currentIndex].getTitle());
			outer.player.nextAlbumArt.setImage(new Image(outer.player.shell.getDisplay(),
					outer.player.albumCovers[outer.player.nextIndex].getImageData().scaledTo(105,
							105)));

			// Only the next artist label checks for an empty song slot; any exception is printed,
			// and the remaining widget updates are skipped.
			if (outer.player.songs[outer.player.nextIndex] != null) {
				outer.player.nextSongTitle
						.setText(outer.player.songs[outer.player.nextIndex].getArtist());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
