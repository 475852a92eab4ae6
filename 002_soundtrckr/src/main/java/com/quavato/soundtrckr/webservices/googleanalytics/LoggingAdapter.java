package com.quavato.soundtrckr.webservices.googleanalytics;

/**
 * Receives log output, with plain messages and errors as separate calls.
 */
public interface LoggingAdapter {
	
	public void logaMessage(String msg);
	public void logaError(String msg);
}
