/*
 * Background thread whose run queues an AlbumArtRunnable on the UI thread, which reads the player
 * through this thread's player field; exceptions are printed.
 */
package com.quavato.soundtrckr.midlet.ui;

class AlbumArtThread extends Thread {
	final SoundtrckrPlayer player;

	AlbumArtThread(final SoundtrckrPlayer player) {
		this.player = player;
	}

	public void run() {
		System.err.println("RUN PLAYER 9");
		try {
			UIController.executeInUIThread(new AlbumArtRunnable(this));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
