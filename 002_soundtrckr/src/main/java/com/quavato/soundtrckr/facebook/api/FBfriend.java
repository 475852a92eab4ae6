package com.quavato.soundtrckr.facebook.api;

/**
 * A Facebook friend of the user: the Graph id (a String) and the display name.
 */
public class FBfriend {
	/**
	 * Both fields are null until set, and nothing here checks them.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
