package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.control.VolumeControl;

/**
 * The Class AdvancePlayerThread.
 */
class AdvancePlayerThread extends Thread {
	
	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/**
	 * Instantiates a new advance player thread.
	 *
	 * @param mp the main player
	 */
	AdvancePlayerThread (SoundtrckrS60PlayerMP4 mp) {		
		this.mp = mp;
	}
	
	/**
	 * Advances the ring of players by one: stops and frees the current player, moves the indices
	 * forward, then starts the next song. Runs off the UI thread with skipping disabled.
	 */
	public void run() {
		System.err.println("RUN PLAYER 4");		
		
		mp.skipDisabled = true;
		
		try {			
            mp.previousIndex = mp.currentIndex;
            mp.stopCurrentPlayer();
            
            mp.players[mp.currentIndex].deallocate();
            
            // Indices wrap at maxIndex. For example, with maxIndex 2 the order is 0,1,2,0; at
            // current 2 the next state is current 0 and next 1.
            if ( mp.currentIndex == mp.maxIndex ) {
                    mp.currentIndex = 0;
                    mp.nextIndex = 1;
            } else {
                    mp.currentIndex++;
                    if ( mp.currentIndex == mp.maxIndex ) {
                            mp.nextIndex = 0;
                    } else {
                            mp.nextIndex = mp.currentIndex + 1;
                    }
            }
            // playerStopped is checked again after each slow step, so a skip that arrives partway
            // through ends this advance before it starts playback.
            if( mp.playerStopped ) {
	           	//previous line was stopped due to a skip next
	           	//don't do anything
	           	return;
            }
            mp.updateAlbumArtwork();
                     
            mp.vc = (VolumeControl)mp.players[mp.currentIndex].getControl("VolumeControl");          
            mp.vc.setLevel( mp.getVolumeLevel() );
            
            if( mp.playerStopped ) {
    	           	//previous line was stopped due to a skip next
    	           	//don't do anything            	          	           
            		return;            	
            }
            // The volume is set before start() so the new song does not play at the old level
            // first.
            mp.players[mp.currentIndex].start();
            
            mp.songs[mp.currentIndex].setStationId( mp.station.getStationId() );
            UIController.logGoogleAnalytics("Play", "Song", mp.songs[mp.currentIndex].getTitle() );            
            UIController.addSong( mp.songs[mp.currentIndex] );
            
        } catch (Exception e) {
              e.printStackTrace();
        }
        
		
		// The slot just left is refilled with a new song from the station, so the ring stays full.
		// This runs even when the first block threw an exception.
		try {                      
               mp.songs[mp.previousIndex] = mp.dao.getNextSong( mp.station, false );                      
		       if( mp.playerStopped ) {
		           //previous line was stopped due to a skip next
		           //don't do anything
		           return;
		       }
		       mp.getAlbumArtwork(mp.previousIndex);
		       // The player is created on the UI thread.
		       UIController.executeInUIThread( new CreatePreviousPlayerRunnable(this) );
		 } catch (Exception e) {
		       e.printStackTrace();
		 }
	}

}
