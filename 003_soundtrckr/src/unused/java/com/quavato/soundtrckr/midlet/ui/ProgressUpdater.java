package com.quavato.soundtrckr.midlet.ui;

/**
 * The Class ProgressUpdater.
 */
class ProgressUpdater implements Runnable {
	
	/** The outer. -- instance of the main thread*/
	private final ProgressTrackingThread outer;
	
	/**
	 * Instantiates a new progress updater.
	 *
	 * @param o the owning thread
	 */
	ProgressUpdater(ProgressTrackingThread o){
		this.outer = o;
	}
	
	/**
	 * Runs on the UI thread once per tick. Media time is in microseconds, so 90,000,000 becomes a
	 * slider value of 90 seconds.
	 */
	public void run() {
		try {
               long mediaTime = outer.mp.p.getMediaTime();
               outer.mp.timeTrack.setSelection( (int) ( mediaTime / 1000000) );                      
               //draw times                          
               outer.mp.start.setText( outer.mp.getStartTime( mediaTime ) );
               outer.mp.end.setText( outer.mp.getEndTime( mediaTime, outer.mp.duration ) ); 
         } catch ( Exception e ) {
               
         }
	}

}
