package com.quavato.soundtrckr.data;

import org.eclipse.swt.graphics.Image;

/**
 * A User with extra list data. ownerImage, mostRecentStation and online are only set here and have
 * no getters.
 */
public class Friend extends User {
	private Image ownerImage;
	private int mostRecentStation;
	private String online;

	public void setOwnerImage(Image ownerImage) {
		this.ownerImage = ownerImage;
	}

	/**
	 * The list rows load the avatar from here. The server gives a single picture URL per person,
	 * so this is that URL.
	 */
	public String getOwnerImageURL40() {
		return getOwnerImageURL();
	}

	public void setMostRecentStation(int mostRecentStation) {
		this.mostRecentStation = mostRecentStation;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
