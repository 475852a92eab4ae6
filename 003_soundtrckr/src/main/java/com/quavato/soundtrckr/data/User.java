/*
 * A plain mutable record of one person's account and profile: credentials, names, profile picture
 * as both URL and decoded image, a text of recent artists, and a following flag. It only stores
 * and returns values, with no checks, defaults beyond the language's, or links between fields.
 */
package com.quavato.soundtrckr.data;

import org.eclipse.swt.graphics.ImageData;

public class User {
	/**
	 * Stays 0 until set; the backend tests read an id of 0 from getUserInfo as no signed-in user.
	 */
	private int id;
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	/**
	 * Kept apart from firstName and lastName; no setter here builds one from the others.
	 */
	private String name;
	private String ownerImageURL;
	/**
	 * A decoded picture kept beside ownerImageURL; nothing in this class keeps the two in step.
	 */
	private ImageData imageData;
	private String recentArtists;
	private boolean following;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwnerImageURL() {
		return ownerImageURL;
	}

	public void setOwnerImageURL(String ownerImageURL) {
		this.ownerImageURL = ownerImageURL;
	}

	public ImageData getImageData() {
		return imageData;
	}

	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}

	public String getRecentArtists() {
		return recentArtists;
	}

	public void setRecentArtists(String recentArtists) {
		this.recentArtists = recentArtists;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}
}
