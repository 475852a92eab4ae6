/*
 * Stand-in for JSR-179 javax.microedition.location.QualifiedCoordinates (the phone's location
 * API): coordinates with their horizontal and vertical accuracy in metres (Float.NaN = unknown).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

	private float horizontalAccuracy;
	private float verticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}
}
