/*
 * Thread whose run queues an OwnerLabelRunnable on the UI thread, which builds the station header
 * from this thread's player; exceptions are printed.
 */
package com.quavato.soundtrckr.midlet.ui;

class OwnerLabelThread extends Thread {
	final SoundtrckrPlayer player;

	OwnerLabelThread(final SoundtrckrPlayer player) {
		this.player = player;
	}

	public void run() {
		try {
			UIController.executeInUIThread(new OwnerLabelRunnable(this));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
