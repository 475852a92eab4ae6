package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

/**
 * The Class CurrentCoverArtThread.
 */
class CurrentCoverArtThread extends Thread {

	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/** The index. -- index of the song*/
	final int index;
	
	/**
	 * Instantiates a new current cover art thread.
	 *
	 * @param mp the main player
	 * @param i the song index
	 */
	CurrentCoverArtThread(SoundtrckrS60PlayerMP4 mp, int i) {
		
		this.mp = mp;
		this.index = i;
	}
	
	/**
	 * Fetches artwork for a fixed index on this thread. The song at that index is read when the
	 * download starts, not when the result is applied.
	 */
	public void run() {
		System.err.println("RUN PLAYER 13");
		try {				
             //fetch artwork
             ImageData imageData = mp.getImageData( mp.songs[index].getArtworkUrl() );
             UIController.executeInUIThread( new CurrentCoverArtApplier(this, imageData) );			             
        } catch (Exception e) {
             e.printStackTrace();
        }
	}	
}
