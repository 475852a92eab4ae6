/*
 * Realizes and prefetches the player in one slot away from the UI thread, then registers the main
 * player object as its listener.
 */
package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

class PlayerStartThread extends Thread {

	private final int index;
	private final SoundtrckrS60PlayerMP4 mp;

	PlayerStartThread(SoundtrckrS60PlayerMP4 mp, int i) {
		this.mp = mp;
		this.index = i;
	}

	public void run() {
		try {
			mp.players[index].realize();
			mp.players[index].prefetch();
			mp.players[index].addPlayerListener(mp);
			// Only slot 0 starts playing here, after the saved volume level is applied. Its song
			// is then logged, tagged with the station id and passed to UIController.addSong.
			if (index == 0) {
				mp.vc = (VolumeControl) mp.players[0]
						.getControl("VolumeControl");
				mp.vc.setLevel(mp.getVolumeLevel());
				mp.players[0].start();
				UIController.logGoogleAnalytics("Play", "Song", mp.songs[0].getTitle());
				mp.songs[0].setStationId(mp.station.getStationId());
				UIController.addSong(mp.songs[0]);
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
