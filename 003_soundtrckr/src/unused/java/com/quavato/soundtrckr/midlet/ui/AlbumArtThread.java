package com.quavato.soundtrckr.midlet.ui;

/**
 * Schedules the album art refresh on the UI thread.
 */
class AlbumArtThread extends Thread {
	final SoundtrckrPlayer player;

	AlbumArtThread(final SoundtrckrPlayer player) {
		this.player = player;
	}

	public void run() {
		System.err.println("RUN PLAYER 9");
		try {
			final AlbumArtRunnable a = new AlbumArtRunnable(this);
			UIController.executeInUIThread(a);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
