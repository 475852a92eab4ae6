/*
 * Background thread that only queues a StationLabelsTask on the UI thread and prints any exception
 * raised while queueing.
 */
package com.quavato.soundtrckr.midlet.ui;

class StationLabelsThread extends Thread {
	final SoundtrckrPlayerMP4 player;

	StationLabelsThread(SoundtrckrPlayerMP4 player) {
		this.player = player;
	}

	public void run() {
		try {
			UIController.executeInUIThread(new StationLabelsTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
