package com.quavato.soundtrckr.midlet.ui;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The Class CreatePreviousPlayerRunnable.
 */
class CreatePreviousPlayerRunnable implements Runnable {
	
	/** The outer. -- instance of the main thread*/
	private final AdvancePlayerThread outer;
	
	/**
	 * Instantiates a new creates the previous player runnable.
	 *
	 * @param o the owning thread
	 */
	CreatePreviousPlayerRunnable(AdvancePlayerThread o){
		this.outer = o;
	}

	/**
	 * Builds a player for the refilled slot. It uses the previousIndex value at the time it runs,
	 * so a later advance before it runs changes which slot it fills.
	 */
	public void run(){
		try {
           outer.mp.players[outer.mp.previousIndex] = Manager.createPlayer( outer.mp.songs[outer.mp.previousIndex].getUrl() );
           // If a skip happened while the player was being created, it stays in the array but is
           // never initialized.
           if( outer.mp.playerStopped ) {
               //previous line was stopped due to a skip next
               //don't do anything
               return;
           }
           outer.mp.initializeNextSong( outer.mp.players[outer.mp.previousIndex], outer.mp.previousIndex );
        } catch (IOException e) {
               e.printStackTrace();
        } catch (MediaException e) {
               e.printStackTrace();
        }            
	}

}
