/*
 * Updates the track progress slider and the start and end time labels once, on the UI thread, from
 * the current player's media time.
 */
package com.quavato.soundtrckr.midlet.ui;

class ProgressTask implements Runnable {
	private final ProgressThread outer;

	ProgressTask(ProgressThread outer) {
		this.outer = outer;
	}

	public void run() {

		try {
			long mediaTime = outer.player.p.getMediaTime();
			// Media time is in microseconds, so a media time of 95,000,000 puts the slider at 95.
			outer.player.timeTrack.setSelection((int) (mediaTime / 1000000));
			outer.player.start.setText(outer.player.getStartTime(mediaTime));
			outer.player.end
					.setText(outer.player.getEndTime(mediaTime, outer.player.duration));

		} catch (Exception e) {
			// Ignore errors in updating progress so the updates keep running
		}

	}

}
