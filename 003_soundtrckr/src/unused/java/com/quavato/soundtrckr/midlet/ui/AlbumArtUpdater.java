/*
 * Refreshes the now-playing area on the UI thread after AlbumArtUpdateThread posts it through
 * UIController.executeInUIThread: it reads currentIndex and nextIndex from the shared player,
 * shows the current cover with artist and title, and resets the next-song slot to a placeholder.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;

/**
 * The Class AlbumArtUpdater.
 */
class AlbumArtUpdater implements Runnable {
	
	/** The outer. -- instance of the main thread*/
	private final AlbumArtUpdateThread outer;
	
	/**
	 * Instantiates a new album art updater.
	 *
	 * @param o the owning thread
	 */
	AlbumArtUpdater(AlbumArtUpdateThread o){
		this.outer = o;
	}
	
	public void run() {
		try {
            outer.mp.albumArt.setImage( outer.mp.albumCovers[outer.mp.currentIndex] );                     
            outer.mp.songTitle.setAlignment( SWT.LEFT );                                  
            outer.mp.songTitle.setText(outer.mp.songs[outer.mp.currentIndex].getArtist() + '\n' + outer.mp.songs[outer.mp.currentIndex].getTitle() );                                                                                              
            
            outer.mp.nextAlbumArt.setImage( outer.mp.getImage("missing_album_art_sm.png") );
            // The next slot shows Loading.... only when a song is already queued at nextIndex;
            // otherwise its earlier title text stays.
            if( outer.mp.songs[outer.mp.nextIndex] != null )
            	outer.mp.nextSongTitle.setText("Loading....");
            
         } catch (Exception e) {
              e.printStackTrace();
         }
	}

}
