package com.quavato.soundtrckr.midlet.ui;

/**
 * The Class OwnerNameThread.
 */
class OwnerNameThread extends Thread {
	
	/** The mp. -- instance of the main player*/
	final SoundtrckrS60PlayerMP4 mp;
	
	/**
	 * Instantiates a new owner name thread.
	 *
	 * @param mp the main player
	 */
	OwnerNameThread (SoundtrckrS60PlayerMP4 mp) {		
		this.mp = mp;
	}
	
	/**
	 * Only hands the owner label work to the UI thread; SWT widgets must be changed from there.
	 */
	public void run() {
		try {
			UIController.executeInUIThread( new OwnerNameUpdater(this) );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
