/*
 * Stand-in for JSR-179 javax.microedition.location.LocationProvider (the phone's GPS).
 * The position comes from the Java system property stub.location, "lat,lon" in degrees, read at
 * every request. Without it the GPS has no fix: as a real receiver without a fix,
 * getLocation waits its timeout and then throws LocationException.
 */
package javax.microedition.location;

public class LocationProvider {

	// The timeout, in seconds, that getLocation(-1) uses.
	private static final int DEFAULT_TIMEOUT = 10;

	private LocationProvider() {
	}

	/**
	 * Always returns a provider; JSR-179 gives null when none meets the criteria.
	 */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider();
	}

	/**
	 * @param timeout seconds to wait for a fix, or -1 for the default
	 */
	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		String position = System.getProperty("stub.location");
		if (position == null || position.trim().length() == 0) {
			Thread.sleep((timeout == -1 ? DEFAULT_TIMEOUT : timeout) * 1000L);
			throw new LocationException("no fix within the timeout");
		}
		int comma = position.indexOf(',');
		try {
			double latitude = Double.parseDouble(position.substring(0, comma).trim());
			double longitude = Double.parseDouble(position.substring(comma + 1).trim());
			return new Location(new QualifiedCoordinates(latitude, longitude, Float.NaN, 10, Float.NaN));
		} catch (RuntimeException e) {
			throw new LocationException("stub.location is not \"lat,lon\": " + position);
		}
	}
}
