/*
 * Stand-in for JSON ME (org.json.me, the J2ME port of org.json): its JSONException, a checked
 * exception, raised for bad JSON text and for a missing or mistyped value.
 */
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
