/*
 * Queues a ProgressUpdater on the UI thread once a second, until the reported media time reaches
 * duration, updatingProgress is cleared or the shell is disposed.
 */
package com.quavato.soundtrckr.midlet.ui;

class ProgressTrackingThread extends SoundtrckrS60PlayerMP4.TrackingThread {

	final SoundtrckrS60PlayerMP4 mp;

	ProgressTrackingThread(SoundtrckrS60PlayerMP4 mp) {
		// TrackingThread is an inner class of SoundtrckrS60PlayerMP4, so it needs mp as its
		// enclosing instance.
		mp.super();
		this.mp = mp;
	}

	public void run() {
		mp.updatingProgress = true;
		while (mp.duration > mp.p.getMediaTime() && mp.updatingProgress
				&& !mp.shell.isDisposed()) {
			UIController.executeInUIThread(new ProgressUpdater(this));
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
