/*
 * Same as GetSongsThreadA: runs the player's getSongs on its own thread, with no exception
 * handling here.
 */
package com.quavato.soundtrckr.midlet.ui;

class GetSongsThreadB extends Thread {
	private final SoundtrckrPlayer	player;


	GetSongsThreadB(final SoundtrckrPlayer player) {
		this.player = player;
	}

	public void run() {
		player.getSongs();
	}
}
