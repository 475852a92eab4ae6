package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * The Class CurrentCoverArtApplier.
 */
class CurrentCoverArtApplier implements Runnable {

	/** The outer. -- instance of the main thread*/
	private final CurrentCoverArtThread outer;
	
	/** The image data.*/
	private final ImageData imageData;
	
	/**
	 * Instantiates a new current cover art applier.
	 *
	 * @param o the owning thread
	 * @param imageData the image data
	 */
	CurrentCoverArtApplier(CurrentCoverArtThread o, ImageData imageData){
		this.outer = o;
		this.imageData = imageData;
	}
	
	/**
	 * Caches the cover and refreshes the view only if the index is still current or next, since
	 * the indices may have moved during the download.
	 */
	public void run(){
		
		try {					
             outer.mp.albumCovers[outer.index] = new Image( outer.mp.shell.getDisplay(), imageData.scaledTo(220, 220) );

              
             if( outer.index == outer.mp.currentIndex ) {
            	outer.mp.albumArt.setImage( outer.mp.albumCovers[outer.index] );                   
               		outer.mp.songTitle.setText(outer.mp.songs[outer.mp.currentIndex].getArtist() + '\n' + outer.mp.songs[outer.mp.currentIndex].getTitle() );
             } else if ( outer.index == ( outer.mp.currentIndex + 1 ) ) {
            	outer.mp.nextAlbumArt.setImage( outer.mp.albumCovers[outer.index] );
               		outer.mp.nextSongTitle.setText( outer.mp.songs[outer.index].getArtist() );
             }
        } catch (Exception e) {
             e.printStackTrace();
        }        
	}

}
