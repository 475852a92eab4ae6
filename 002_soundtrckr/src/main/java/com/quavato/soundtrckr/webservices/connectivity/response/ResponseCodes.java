package com.quavato.soundtrckr.webservices.connectivity.response;

public class ResponseCodes {

	// a lookup table for [Response Code, Response Value]
	
	// root tag that wraps a response
	public static String STATUS = "status";
	
	/**
	 * Tag name for an error element, read beside the status tag.
	 */
	public static String ERROR = "error";
}
