/*
 * On the UI thread, moves the time track and the start and end labels to the current media time.
 * Errors are ignored.
 */
package com.quavato.soundtrckr.midlet.ui;

class ProgressUpdater implements Runnable {

	private final ProgressTrackingThread thread;

	ProgressUpdater(ProgressTrackingThread o) {
		this.thread = o;
	}

	public void run() {
		try {
			// The time is read once, so the track and both labels use the same instant. For
			// example, 2,500,000 gives selection 2.
			long mediaTime = thread.mp.p.getMediaTime();
			// media time is in microseconds, the track works in seconds
			thread.mp.timeTrack.setSelection((int) (mediaTime / 1000000));
			thread.mp.start.setText(thread.mp.getStartTime(mediaTime));
			thread.mp.end.setText(thread.mp.getEndTime(mediaTime, thread.mp.duration));
		} catch (Exception e) {
		}
	}
}
