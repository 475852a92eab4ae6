/*
 * One track of a station: stream URL, title, artist, album, artwork URL and a duration kept as
 * text, which getTDuration turns into microseconds through StringUtil.
 */
package com.quavato.soundtrckr.data;

import com.quavato.soundtrckr.util.StringUtil;

public class Song {
	private int id;
	private int stationId;
	private String url;
	private String title;
	private String artist;
	private String album;
	private String artworkUrl;
	/**
	 * Text such as "3:05", which getTDuration reads as 185 seconds, that is 185,000,000
	 * microseconds.
	 */
	private String duration;

	public void setId(int id) {
		this.id = id;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtworkUrl() {
		return artworkUrl;
	}

	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * The "m:ss" duration in microseconds, the unit of Player.getMediaTime().
	 */
	public long getTDuration() {
		// Parsed again on each call; the text is never cached as a number.
		return StringUtil.getTimeInMicroseconds(duration);
	}
}
