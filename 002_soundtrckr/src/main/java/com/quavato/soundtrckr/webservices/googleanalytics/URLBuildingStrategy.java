/*
 * Turns a FocusPoint into a tracking request URL; the referer can be set.
 */
package com.quavato.soundtrckr.webservices.googleanalytics;

public interface URLBuildingStrategy {
	
	public String buildURL(FocusPoint point);
	public void setRefererURL(String url);
}
