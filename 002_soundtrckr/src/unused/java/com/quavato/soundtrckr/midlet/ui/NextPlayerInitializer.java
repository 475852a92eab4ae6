/*
 * Runs on the UI thread after NextTrackThread refills the finished slot. It builds a player for
 * that song's URL, then passes it to initializeNextSong unless playback was stopped in between.
 */
package com.quavato.soundtrckr.midlet.ui;

import java.io.IOException;

import javax.microedition.media.MediaException;

class NextPlayerInitializer implements Runnable {

	private final NextTrackThread thread;

	NextPlayerInitializer(NextTrackThread o) {
		this.thread = o;
	}

	public void run() {
		try {
			thread.mp.players[thread.mp.previousIndex] = thread.mp
					.createPlayer(thread.mp.songs[thread.mp.previousIndex]
							.getUrl());
			if (thread.mp.playerStopped) return;
			thread.mp.initializeNextSong(
					thread.mp.players[thread.mp.previousIndex],
					thread.mp.previousIndex);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
