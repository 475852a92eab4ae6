/*
 * One artist search hit; getCreateStationUrl sends its name and id URL-encoded when a station is
 * made from it.
 */
package com.quavato.soundtrckr.data;

public class ArtistSearchResult {
	private String name;
	private String id;
	private int popularity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public String getId() {
		return id;
	}
}
