/*
 * Holds one saved address: id, date string, Geo point and location text, all set through setters
 * only.
 */
package com.quavato.soundtrckr.data;

public class Address {
	private int id;
	private String date;
	private Geo geo;
	private String locationTxt;

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGeo(Geo geo) {
		this.geo = geo;
	}

	public void setLocationTxt(String locationTxt) {
		this.locationTxt = locationTxt;
	}
}
