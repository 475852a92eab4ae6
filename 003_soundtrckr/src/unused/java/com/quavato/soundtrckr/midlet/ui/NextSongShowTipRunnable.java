/*
 * UI-thread step that shows an indeterminate "Loading..." task tip over the player shell, creating
 * it on first use and reusing it afterwards; NextSongHideTipRunnable hides it again.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;

class NextSongShowTipRunnable implements Runnable {

	private final NextSongThread thread;

	NextSongShowTipRunnable(final NextSongThread nextSongThread) {
		this.thread = nextSongThread;
	}

	public void run() {
		if (thread.player.tip == null) {
			thread.player.tip = new TaskTip(thread.player.shell, SWT.INDETERMINATE);
		}
		thread.player.tip.setText("Loading...");
		thread.player.tip.setVisible(true);

	}
}
