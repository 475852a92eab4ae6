package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

/**
 * The Class CoverArtLoadThread.
 */
class CoverArtLoadThread extends Thread {

	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/** The index. -- index of the song*/
	final int index;
	
	/**
	 * Instantiates a new cover art load thread.
	 *
	 * @param mp the main player
	 * @param i the song index
	 */
	CoverArtLoadThread(SoundtrckrS60PlayerMP4 mp, int i) {
		
		this.mp = mp;
		this.index = i;
	}
	
	/**
	 * Downloads the cover for a fixed index off the UI thread, then applies it on the UI thread.
	 */
	public void run() {

		try {			
            ImageData imageData = mp.getImageData( mp.songs[index].getArtworkUrl() );   
            UIController.executeInUIThread( new CoverArtApplier(this, imageData) );            
        } catch (Exception e) {
           e.printStackTrace();
        } 		
	}
}
