/*
 * Only queues a TrackDisplayUpdater on the UI thread, printing any exception raised while queuing.
 */
package com.quavato.soundtrckr.midlet.ui;

class TrackDisplayThread extends Thread {

	final SoundtrckrS60PlayerMP4 mp;

	TrackDisplayThread(SoundtrckrS60PlayerMP4 mp) {
		this.mp = mp;
	}

	public void run() {
		System.err.println("RUN PLAYER 9");
		try {
			UIController.executeInUIThread(new TrackDisplayUpdater(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
