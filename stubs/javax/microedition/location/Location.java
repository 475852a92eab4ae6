/*
 * Stand-in for JSR-179 javax.microedition.location.Location (the phone's location API): one
 * position fix, as returned by LocationProvider.getLocation.
 */
package javax.microedition.location;

public class Location {

	private QualifiedCoordinates coordinates;

	Location(QualifiedCoordinates coordinates) {
		this.coordinates = coordinates;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
