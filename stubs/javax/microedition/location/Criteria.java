/*
 * Stand-in for JSR-179 javax.microedition.location.Criteria (the phone's location API): what a
 * LocationProvider must offer. The stand-in GPS meets any criteria; they are only kept.
 */
package javax.microedition.location;

public class Criteria {

	private int horizontalAccuracy;

	public Criteria() {
	}

	/** @param accuracy metres */
	public void setHorizontalAccuracy(int accuracy) {
		horizontalAccuracy = accuracy;
	}
}
