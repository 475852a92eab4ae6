/*
 * A tag point (x, y) or a search box (x1..x2, y1..y2); the connection code sends x as latitude and
 * y as longitude.
 */
package com.quavato.soundtrckr.data;

public class Geo {
	/**
	 * Names the tag in updatetag and deletetag requests; getAddTagUrl sends no id.
	 */
	private int id;
	private double x;
	private double y;
	private double x1;
	private double x2;
	private double y1;
	private double y2;

	public void setId(int id) {
		this.id = id;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setX1(double x1) {
		this.x1 = x1;
	}

	public void setX2(double x2) {
		this.x2 = x2;
	}

	public void setY1(double y1) {
		this.y1 = y1;
	}

	public void setY2(double y2) {
		this.y2 = y2;
	}

	public int getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}

	public double getY1() {
		return y1;
	}

	public double getY2() {
		return y2;
	}
}
