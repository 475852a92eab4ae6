package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * The Class CoverArtApplier.
 */
class CoverArtApplier implements Runnable {
	
	/** The outer. -- instance of the main thread*/
	private final CoverArtLoadThread outer;
	
	/**
	 * Instantiates a new cover art applier.
	 *
	 * @param o the owning thread
	 * @param imageData the image data
	 */
	CoverArtApplier(CoverArtLoadThread o, ImageData imageData){
		this.outer = o;
		this.imageData = imageData;
	}

	private final ImageData imageData;
	
	/**
	 * Stores a 220x220 cover for this index and then refreshes the next-song preview at 105x105
	 * from the cover at nextIndex, which may be a different slot.
	 */
	public void run(){
		try {
               outer.mp.albumCovers[outer.index] = new Image( outer.mp.shell.getDisplay(), this.imageData.scaledTo(220, 220));
               
               //set next song art
               outer.mp.nextAlbumArt.setImage( new Image( outer.mp.shell.getDisplay(), outer.mp.albumCovers[outer.mp.nextIndex].getImageData().scaledTo(105, 105)) );
               
               if( outer.mp.songs[outer.mp.nextIndex] != null )
            	   outer.mp.nextSongTitle.setText( outer.mp.songs[outer.mp.nextIndex].getArtist() );
              	 
        } catch (Exception e) {
        			e.printStackTrace();
        }       
	}
}
