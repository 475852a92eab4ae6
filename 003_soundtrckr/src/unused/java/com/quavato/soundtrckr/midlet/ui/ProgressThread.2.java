/*
 * Queues a ProgressTask once a second while the track has not reached duration, updatingProgress
 * stays true and the shell is open. Clearing updatingProgress ends the loop after the current
 * sleep.
 */
package com.quavato.soundtrckr.midlet.ui;

class ProgressThread extends SoundtrckrPlayerMP4.TrackingThread {
	final SoundtrckrPlayerMP4 player;

	ProgressThread(SoundtrckrPlayerMP4 player) {
		// TrackingThread is an inner class of SoundtrckrPlayerMP4, so its constructor needs the
		// player as the enclosing instance.
		player.super();
		this.player = player;
	}

	public void run() {
		player.updatingProgress = true;
		while (player.duration > player.p.getMediaTime() && player.updatingProgress
				&& !player.shell.isDisposed()) {

			UIController.executeInUIThread(new ProgressTask(this));

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
