/*
 * Minimum-priority base thread for the player's progress loop; its own run does nothing.
 */
package com.quavato.soundtrckr.midlet.ui;

class TrackingThread extends Thread {
	
	public TrackingThread(final SoundtrckrPlayer player) {
	
	setPriority(Thread.MIN_PRIORITY);
	}
	
	public void run() {
	};

}
