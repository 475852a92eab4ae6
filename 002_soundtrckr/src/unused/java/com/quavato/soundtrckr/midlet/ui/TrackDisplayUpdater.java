/*
 * On the UI thread, shows the current slot's cover, with its artist and title left-aligned on two
 * lines.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;

class TrackDisplayUpdater implements Runnable {

	private final TrackDisplayThread thread;

	TrackDisplayUpdater(TrackDisplayThread o) {
		this.thread = o;
	}

	public void run() {
		try {
			thread.mp.albumArt.setImage(thread.mp.albumCovers[thread.mp.currentIndex]);
			thread.mp.songTitle.setAlignment(SWT.LEFT);
			thread.mp.songTitle.setText(thread.mp.songs[thread.mp.currentIndex].getArtist() + '\n'
					+ thread.mp.songs[thread.mp.currentIndex].getTitle());
			// While the next slot holds a song, its title shows a loading text until an artwork
			// updater sets the artist.
			if (thread.mp.songs[thread.mp.nextIndex] != null) {
				thread.mp.nextSongTitle.setText("Loading....");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
