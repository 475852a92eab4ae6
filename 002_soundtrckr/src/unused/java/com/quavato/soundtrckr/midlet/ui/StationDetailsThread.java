/*
 * Only queues a StationDetailsUpdater on the UI thread, and does no other work before or after.
 */
package com.quavato.soundtrckr.midlet.ui;

class StationDetailsThread extends Thread {

	final SoundtrckrS60PlayerMP4 mp;

	StationDetailsThread(SoundtrckrS60PlayerMP4 mp) {
		this.mp = mp;
	}

	public void run() {
		try {
			UIController.executeInUIThread(new StationDetailsUpdater(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
