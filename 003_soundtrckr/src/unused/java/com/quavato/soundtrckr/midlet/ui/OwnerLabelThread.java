package com.quavato.soundtrckr.midlet.ui;

/**
 * Moves the owner label construction onto the UI thread.
 */
class OwnerLabelThread extends Thread {
	final SoundtrckrPlayer player;

	OwnerLabelThread(final SoundtrckrPlayer player) {
		this.player = player;
	}

	public void run() {
		final OwnerLabelRunnable r = new OwnerLabelRunnable(this);
		try {
			UIController.executeInUIThread(r);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
