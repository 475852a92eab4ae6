/*
 * Runs on the UI thread to show the current song's cover with its artist and title on two lines,
 * plus a 105x105 scaled copy of the next song's cover with its artist, reading all state through
 * the player held by the thread. Any exception is printed and ends the update wherever it
 * occurred.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

class AlbumArtRunnable implements Runnable {
	private final AlbumArtThread thread;

	AlbumArtRunnable(final AlbumArtThread albumArtThread) {
		this.thread = albumArtThread;
	}

	public void run() {
		try {
			thread.player.albumArt.setImage(thread.player.albumCovers[thread.player.currentIndex]);
			thread.player.songTitle.setAlignment(SWT.LEFT);
			thread.player.songTitle.setText(thread.player.songs[thread.player.currentIndex].getArtist() + "\n" + thread.player.songs[thread.player.currentIndex].getTitle());
			thread.player.nextAlbumArt.setImage(new Image(thread.player.shell.getDisplay(), thread.player.albumCovers[thread.player.nextIndex].getImageData().scaledTo(105, 105)));
			// A missing next song leaves the next title label as it was, though its cover has
			// already been set.
			if (thread.player.songs[thread.player.nextIndex] != null) {
				thread.player.nextSongTitle.setText(thread.player.songs[thread.player.nextIndex].getArtist());
			}
		} catch (final Exception e) {
			System.err.println("Exception in Player run 9");
			e.printStackTrace();
		}
	}
}
