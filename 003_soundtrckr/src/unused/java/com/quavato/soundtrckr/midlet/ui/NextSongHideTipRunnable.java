/*
 * UI-thread step that hides the player's loading tip once NextSongThread has started the next
 * song; a tip that was never created is skipped.
 */
package com.quavato.soundtrckr.midlet.ui;

class NextSongHideTipRunnable implements Runnable {
	private final NextSongThread thread;


	NextSongHideTipRunnable(final NextSongThread nextSongThread) {
		this.thread = nextSongThread;
	}

	public void run() {
		if (thread.player.tip != null) {
			thread.player.tip.setVisible(false);
		}

	}
}
