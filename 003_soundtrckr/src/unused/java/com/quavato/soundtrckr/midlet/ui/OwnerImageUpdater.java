package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

/**
 * The Class OwnerImageUpdater.
 */
class OwnerImageUpdater implements Runnable {
	
	/** The outer. -- instance of the main thread*/
	private final OwnerImageThread outer;
	
	/** The image data.*/
	private final ImageData imageData;
	
	/**
	 * Instantiates a new owner image updater.
	 *
	 * @param o the owning thread
	 * @param imageData the image data
	 */
	OwnerImageUpdater(OwnerImageThread o, ImageData imageData){
		this.outer = o;
		this.imageData = imageData;
	}
	
	/**
	 * Runs on the UI thread. It adds a new 40x40 label at (160,45) on each call, and earlier
	 * labels stay under it.
	 */
	public void run() {
		try {		
			System.err.println("RUN PLAYER 8");		
			Image image = new Image(outer.mp.shell.getDisplay(), imageData);							
			Label label = new Label(outer.mp.shell, SWT.CENTER);
			label.setImage(image);
			label.setBounds(160, 45, 40, 40);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
