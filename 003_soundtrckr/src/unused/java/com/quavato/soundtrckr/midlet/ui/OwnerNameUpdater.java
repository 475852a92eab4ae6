/*
 * Redraws the station header on the UI thread after OwnerNameThread posts it: it builds an owner
 * name label, restyles the station name, and sets the owner picture from the owner's cached image
 * data or a 40x40 missing-person placeholder.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

/**
 * The Class OwnerNameUpdater.
 */
class OwnerNameUpdater implements Runnable {
	
	/** The outer. -- instance of the main thread*/
	private final OwnerNameThread outer;
	
	/**
	 * Instantiates a new owner name updater.
	 *
	 * @param o the owning thread
	 */
	OwnerNameUpdater(OwnerNameThread o){
		this.outer = o;
	}
	
	public void run() {
		try {						
			// The placeholder is loaded and scaled to 40x40 only while missingPerson is still
			// null; later runs reuse it here.
			if(outer.mp.missingPerson == null) {
				outer.mp.missingPerson = outer.mp.getImage( "missing_person.png" );			
				ImageData data = outer.mp.missingPerson.getImageData().scaledTo(40, 40);	
				outer.mp.missingPerson = new Image(outer.mp.shell.getDisplay(), data);	
			}
			// A new Label is created on each run and replaces the reference held in ownerName.
			outer.mp.ownerName = new Label(outer.mp.shell, SWT.LEFT);
			
			// For a new station the shown name comes from the current user; otherwise from the
			// station's owner name.
			if(outer.mp.station.isNewStation()) {
				outer.mp.ownerName.setText(UIController.getUser().getName());
			} else {
				outer.mp.ownerName.setText(outer.mp.station.getOwnerName());
			}
			
			outer.mp.ownerName.setForeground(outer.mp.white);
			outer.mp.ownerName.setBackground( new Color(outer.mp.shell.getDisplay(), 0, 67, 125) );			
			outer.mp.ownerName.setFont( outer.mp.getFont( 4 ) );
			outer.mp.ownerName.setBounds( 210, 45, 100, 20);
			// moveAbove puts the name label above the station detail image button in drawing
			// order.
			outer.mp.ownerName.moveAbove( outer.mp.stationDetail.getImageButton() );
			
			//redraw owner name. station name and picture
			outer.mp.stationName.setText( outer.mp.station.getName() );
			outer.mp.stationName.setBackground( new Color(outer.mp.shell.getDisplay(), 43, 110, 172) );	
			outer.mp.stationName.setForeground( outer.mp.white );		
			outer.mp.stationName.setFont( outer.mp.getFont( 7 ) );		
			
			//Owner Stuff
			//redraw image			
			if(outer.mp.station.getOwner() == null) {
				// A station with no owner gets the current user as owner, so the getOwner calls
				// below never see null.
				outer.mp.station.setOwner(UIController.getUser());
			}
			// Cached owner image data is rescaled to 40x40 on each run; without it the placeholder
			// is reloaded and shown.
			if(outer.mp.station.getOwner().getImageData() != null) {
				ImageData imageData = outer.mp.station.getOwner().getImageData();						
				outer.mp.ownerLabel.setImage(new Image(outer.mp.shell.getDisplay(), imageData.scaledTo(40, 40)));				
			} else {
				//image clear so set to missing person
				outer.mp.missingPerson = outer.mp.getImage( "missing_person.png" );			
				ImageData data = outer.mp.missingPerson.getImageData().scaledTo(40, 40);	
				outer.mp.missingPerson = new Image(outer.mp.shell.getDisplay(), data);
				outer.mp.ownerLabel.setImage(outer.mp.missingPerson);
			}			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

}
