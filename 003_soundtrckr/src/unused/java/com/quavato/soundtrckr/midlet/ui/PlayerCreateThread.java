/*
 * Builds the media player for one slot from its song's URL: it creates it, realizes it, prefetches
 * it and registers the shared player as its listener. Only slot 0 starts playing here, at the
 * user's volume level. That song is then logged, added to the song list and tagged with the
 * station id.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Song;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

class PlayerCreateThread extends java.lang.Thread {
	private final Song song;
	private final int index;
	private final SoundtrckrPlayerMP4 player;

	PlayerCreateThread(SoundtrckrPlayerMP4 player, Song song, int index) {
		this.player = player;
		this.song = song;
		this.index = index;
	}

	public void run() {

		try {
			String url = song.getUrl();
			player.players[index] = Manager.createPlayer(url);
			player.players[index].realize();
			player.players[index].prefetch();
			player.players[index].addPlayerListener(player);

			// Slot 0 plays first; the other slots stay prefetched until AdvanceTrackThread starts
			// them.
			if (index == 0) {
				player.vc = (VolumeControl) player.players[0].getControl("VolumeControl");
				player.vc.setLevel(player.getVolumeLevel());
				player.players[0].start();
				UIController.logGoogleAnalytics("Play", "Song", player.songs[0].getTitle());
				UIController.addSong(player.songs[0]);
				player.songs[0].setStationId(player.station.getStationId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
