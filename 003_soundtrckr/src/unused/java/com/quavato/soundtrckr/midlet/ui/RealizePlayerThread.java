package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The Class RealizePlayerThread.
 */
class RealizePlayerThread extends Thread {
	
	/** The mp. -- instance of the main player*/
	private final SoundtrckrS60PlayerMP4 mp;
	
	/** The player. -- instance of the player to realize*/
	private final Player player;
	
	/**
	 * Instantiates a new realize player thread.
	 *
	 * @param mp the main player
	 * @param player the player
	 */
	RealizePlayerThread(SoundtrckrS60PlayerMP4 mp, Player player){
		this.mp = mp;
		this.player = player;
	}
	
	/**
	 * The listener is added after realize() and before prefetch(), so it receives events from the
	 * prefetch onward. A MediaException leaves the player partly prepared.
	 */
	public void run() {
		try {
             this.player.realize();
             this.player.addPlayerListener( mp );
             this.player.prefetch();
        } catch (MediaException e) {
             e.printStackTrace();
        }
	}
}
