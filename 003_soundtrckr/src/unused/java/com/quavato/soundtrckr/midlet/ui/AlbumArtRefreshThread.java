/*
 * Background thread that only queues an AlbumArtRefreshTask on the UI thread and prints any
 * exception raised while queueing.
 */
package com.quavato.soundtrckr.midlet.ui;

class AlbumArtRefreshThread extends java.lang.Thread {
	final SoundtrckrPlayerMP4 player;

	AlbumArtRefreshThread(SoundtrckrPlayerMP4 player) {
		this.player = player;
	}

	public void run() {

		System.err.println("RUN PLAYER 9");

		try {
			UIController.executeInUIThread(new AlbumArtRefreshTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
