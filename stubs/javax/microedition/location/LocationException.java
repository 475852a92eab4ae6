/*
 * Stand-in for JSR-179 javax.microedition.location.LocationException (the phone's location API):
 * no location could be had.
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String message) {
		super(message);
	}
}
