package com.quavato.soundtrckr.midlet.ui;

/**
 * The Class AlbumArtUpdateThread.
 */
class AlbumArtUpdateThread extends Thread {
	
	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/**
	 * Instantiates a new album art update thread.
	 *
	 * @param mp the main player
	 */
	AlbumArtUpdateThread (SoundtrckrS60PlayerMP4 mp) {		
		this.mp = mp;
	}
	
	/**
	 * Only moves the album art refresh onto the UI thread, where widget changes must happen.
	 */
	public void run() {
		System.err.println("RUN PLAYER 9");
		try {			   							       				   				       				   					           		
			UIController.executeInUIThread( new AlbumArtUpdater(this) );
         } catch (Exception e) {
              e.printStackTrace();
         }
		  		   
	}

}
