package com.quavato.soundtrckr.midlet.ui;

/**
 * The Class ProgressTrackingThread.
 */
class ProgressTrackingThread extends SoundtrckrS60PlayerMP4.TrackingThread {
	
	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/**
	 * Instantiates a new progress tracking thread.
	 *
	 * @param mp the main player
	 */
	ProgressTrackingThread(SoundtrckrS60PlayerMP4 mp) {
		// A qualified superclass call is needed because TrackingThread is an inner class of the
		// player.
		mp.super();
		this.mp = mp;
	}
	
	public void run() {
		mp.updatingProgress = true;
		
		// Posts one update per second until the media time reaches duration, updatingProgress is
		// cleared, or the shell is disposed.
		while( mp.duration > mp.p.getMediaTime() && mp.updatingProgress && !mp.shell.isDisposed() ) {
			UIController.executeInUIThread( new ProgressUpdater(this) );
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
