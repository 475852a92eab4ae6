package com.quavato.soundtrckr.webservices.googleanalytics;

import com.quavato.soundtrckr.webservices.connectivity.URLEncoder;

/**
 * One tracked event: category, action and label. buildURL appends the getters' values as they
 * are, so they come back URL-encoded; the event uses the "5(category*action*label)" form.
 */
public class FocusPoint {

	private String category;
	private String action;
	private String label;

	public FocusPoint(String category, String action, String label) {
		this.category = category;
		this.action = action;
		this.label = label;
	}

	public String getContentTitle() {
		return encode(category);
	}

	public String getEvent() {
		// The parts are joined before encoding, so '*' or parentheses inside a part look like
		// separators. '*' stays as it is; '(' and ')' become %28 and %29.
		return encode("5(" + category + "*" + action + "*" + label + ")");
	}

	public String getContentURI() {
		return encode("/" + category + "/" + action);
	}

	private static String encode(String txt) {
		try {
			return URLEncoder.encode(txt, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
