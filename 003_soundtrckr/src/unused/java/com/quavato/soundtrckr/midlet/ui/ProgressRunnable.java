/*
 * UI-thread step queued by ProgressThread: takes the media time from p, sets the time track to
 * that value divided by 1,000,000 (for example, 95,000,000 gives 95), and refreshes the start and
 * end labels from it and the duration.
 */
package com.quavato.soundtrckr.midlet.ui;

class ProgressRunnable implements Runnable {
	private final ProgressThread thread;


	ProgressRunnable(final ProgressThread progressThread) {
		this.thread = progressThread;
	}

	public void run() {

		try {
			final long mTime = thread.player.p.getMediaTime();
			thread.player.timeTrack.setSelection((int) (mTime / 1000000L));
			thread.player.start.setText(thread.player.getStartTime(mTime));
			thread.player.end.setText(thread.player.getEndTime(mTime, thread.player.duration));
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
