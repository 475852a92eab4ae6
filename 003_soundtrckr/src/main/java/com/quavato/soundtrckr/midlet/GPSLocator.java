package com.quavato.soundtrckr.midlet;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

/**
 * Reads the phone's position through the JSR-179 LocationProvider for MainScreen's location
 * polling.
 */
public class GPSLocator {
	
	/**
	 * Holds the position found by getMobileGPSCoord.
	 */
	public static class ref {
		public Coordinates coord;
	}
	
	/**
	 * Returns 0 with r.coord set when a fix arrives, -5 when no fix can be had (no provider, no
	 * fix within the 120 second timeout, or the thread was interrupted).
	 */
	public static int getMobileGPSCoord(ref r) {
		Criteria locationConstraints = new Criteria();		//Default values used here
		// Accepts fixes with up to 500 m of horizontal error, where the Criteria default is no
		// requirement. This narrows which provider getInstance can give.
		locationConstraints.setHorizontalAccuracy(500);
		try {
			// When no provider meets the criteria, getInstance gives null. The next call then
			// throws, and that is how the no-provider case returns -5.
			LocationProvider lp = LocationProvider.getInstance(locationConstraints);
			Location gpsLocation = lp.getLocation(120);		//allow 120 sec timeout
			r.coord = gpsLocation.getQualifiedCoordinates();
			System.out.println("COORDINATES RETRIEVED " + r.coord);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		}
	}
}
