/*
 * Drives the progress display: sets updatingProgress, fills in a missing duration from the current
 * song, then queues a ProgressRunnable about once a second. The loop ends when p's media time
 * reaches the duration, when updatingProgress becomes false, or when the shell is disposed.
 */
package com.quavato.soundtrckr.midlet.ui;

class ProgressThread extends SoundtrckrPlayer.TrackingThread {
	final SoundtrckrPlayer player;

	ProgressThread(final SoundtrckrPlayer player) {
		player.super();
		this.player = player;
	}

	public void run() {
		player.updatingProgress = true;
		// A duration of zero or less counts as unknown.
		if (player.duration <= 0L) {
			try {
				player.duration = player.songs[player.currentIndex].getTDuration();
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}

		// Refresh the progress display once a second until the song ends or tracking stops
		while (player.duration > player.p.getMediaTime() && player.updatingProgress && !player.shell.isDisposed()) {

			UIController.executeInUIThread(new ProgressRunnable(this));
			try {
				Thread.sleep(1000L);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
