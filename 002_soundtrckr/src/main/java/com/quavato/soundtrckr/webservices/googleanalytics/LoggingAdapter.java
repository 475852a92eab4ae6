/*
 * Receives plain and error messages as strings for implementations to log.
 */
package com.quavato.soundtrckr.webservices.googleanalytics;

public interface LoggingAdapter {
	
	public void logMessage(String msg);
	public void logError(String msg);
}
