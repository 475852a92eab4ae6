/*
 * Prepares the media player for one slot off the UI thread: creates it from the song URL, realizes
 * and prefetches it, and attaches the player's shared listener. Slot 0 also starts playback at the
 * saved volume and records the song, while other slots stay prepared until NextSongThread starts
 * them.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Song;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

class PlayerPrepareThread extends Thread {

	private final Song song;
	private final int index;
	private final SoundtrckrPlayer player;

	PlayerPrepareThread(final SoundtrckrPlayer player,final Song song, final int index) {
		super();
		this.player = player;
		this.song = song;
		this.index = index;
	}

	public void run() {
		try {
			final String url = song.getUrl();
			player.players[index] = Manager.createPlayer(url);
			player.players[index].realize();
			player.players[index].prefetch();
			player.players[index].addPlayerListener(player.getListener());

			// The first slot starts playing as soon as it is ready
			if (index == 0) {
				player.vc = (VolumeControl) player.players[0].getControl("VolumeControl");
				player.vc.setLevel(player.getVolumeLevel());
				player.players[0].start();
				UIController.logGoogleAnalytics("Play", "Song", player.songs[0].getTitle());
				UIController.addSong(player.songs[0]);
				player.songs[0].setStationId(player.station.getStationId());

			}
		}

		catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
