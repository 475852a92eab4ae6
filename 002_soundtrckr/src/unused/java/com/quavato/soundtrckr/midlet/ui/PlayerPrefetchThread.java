/*
 * Realizes a media player, registers the main player object as its listener, then prefetches it,
 * away from the UI thread. A MediaException is printed and ends the sequence.
 */
package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class PlayerPrefetchThread extends Thread {

	private final Player player;
	private final SoundtrckrS60PlayerMP4 mp;

	PlayerPrefetchThread(SoundtrckrS60PlayerMP4 mp, Player player) {
		this.mp = mp;
		this.player = player;
	}

	public void run() {
		try {
			player.realize();
			player.addPlayerListener(mp);
			player.prefetch();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
