/*
 * Stand-in for JSR-179 javax.microedition.location.Coordinates (the phone's location API):
 * a point given by latitude and longitude in degrees and altitude in metres.
 */
package javax.microedition.location;

public class Coordinates {

	private double latitude;
	private double longitude;
	private float altitude;

	/**
	 * Degrees are not range-checked, unlike JSR-179, which throws IllegalArgumentException.
	 */
	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
