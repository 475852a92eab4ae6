package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.ImageData;

/**
 * The Class OwnerImageThread.
 */
class OwnerImageThread extends Thread {
	
	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/**
	 * Instantiates a new owner image thread.
	 *
	 * @param mp the main player
	 */
	OwnerImageThread (SoundtrckrS60PlayerMP4 mp) {		
		this.mp = mp;
	}
	
	/**
	 * Gets the owner's image off the UI thread and caches the scaled data on the owner, so later
	 * calls skip the download.
	 */
	public void run() {
		try {
			//get image url
			if(mp.station.getOwner().getOwnerImageURL() == null) {
				return;
			}
			
			ImageData data = null;			
			if(mp.station.getOwner().getImageData() == null) {			
				data = mp.getImageData( mp.station.getOwner().getOwnerImageURL() );
				data = data.scaledTo(40, 40);
				mp.station.getOwner().setImageData(data);
			} else {
				data = mp.station.getOwner().getImageData();
				// Cached data is scaled again; it is already 40x40, so this leaves the size
				// unchanged.
				data = data.scaledTo(40, 40);
			}
			
			UIController.executeInUIThread( new OwnerImageUpdater(this, data));			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

}
