/*
 * Runnable that creates a media player from the first pool song's URL for pool slot 0, printing
 * the trace of any I/O or media error.
 */
package com.quavato.soundtrckr.midlet.ui;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

class PlayerCreator implements Runnable {

	public void run() {
		
		try {
		((SoundtrckrPlayer)null).players[0] = Manager.createPlayer(((SoundtrckrPlayer)null).songs[0].getUrl());
		} catch (IOException e) { 
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	};

}
