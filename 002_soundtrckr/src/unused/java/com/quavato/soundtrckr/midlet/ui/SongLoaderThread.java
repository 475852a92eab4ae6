/*
 * Runs the player's getSongs on its own thread, so the caller does not block.
 */
package com.quavato.soundtrckr.midlet.ui;

class SongLoaderThread extends Thread {

	private final SoundtrckrS60PlayerMP4 mp;

	SongLoaderThread(SoundtrckrS60PlayerMP4 mp) {
		this.mp = mp;
	}

	public void run() {
		mp.getSongs();
	}
}
