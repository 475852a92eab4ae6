/*
 * A station as listed and played: server id, name, timestamps, image as URL and as decoded
 * ImageData, the current Song and its owner. getNextSong sends the id and broadcast flag, and the
 * delete, share and other station requests send the id.
 */
package com.quavato.soundtrckr.data;

import org.eclipse.swt.graphics.ImageData;

public class Station {
	private int stationId;
	private String name;
	private String createdTs;
	private String lastPlayedTs;
	/**
	 * Plain flag with no link to createdTs or lastPlayedTs; it changes only through setNewStation.
	 */
	private boolean newStation;
	private String stationImageURL;
	/**
	 * Stored beside stationImageURL; nothing here derives one from the other, so each stays null
	 * until its setter runs.
	 */
	private ImageData stationImageData;
	private Song song;
	/**
	 * The owner User and the ownerName, ownerId, ownerImage and ownerLocation fields are separate
	 * values; setting one does not update the others.
	 */
	private User owner;
	private String ownerName;
	private int ownerId;
	private String ownerImage;
	private String ownerLocation;
	/**
	 * Sent as the broadcast parameter of getnextsong; the setter is setIsBroadcast and the getter
	 * isBroadcast.
	 */
	private boolean isBroadcast;

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatedTs(String createdTs) {
		this.createdTs = createdTs;
	}

	public String getLastPlayedTs() {
		return lastPlayedTs;
	}

	public void setLastPlayedTs(String lastPlayedTs) {
		this.lastPlayedTs = lastPlayedTs;
	}

	public boolean isNewStation() {
		return newStation;
	}

	public void setNewStation(boolean newStation) {
		this.newStation = newStation;
	}

	public String getStationImageURL() {
		return stationImageURL;
	}

	public void setStationImageURL(String stationImageURL) {
		this.stationImageURL = stationImageURL;
	}

	public ImageData getStationImageData() {
		return stationImageData;
	}

	public void setStationImageData(ImageData stationImageData) {
		this.stationImageData = stationImageData;
	}

	public Song getSong() {
		return song;
	}

	public void setSong(Song song) {
		this.song = song;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerImage() {
		return ownerImage;
	}

	public void setOwnerImage(String ownerImage) {
		this.ownerImage = ownerImage;
	}

	public String getOwnerLocation() {
		return ownerLocation;
	}

	public void setOwnerLocation(String ownerLocation) {
		this.ownerLocation = ownerLocation;
	}

	public void setIsBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	public boolean isBroadcast() {
		return isBroadcast;
	}
}
