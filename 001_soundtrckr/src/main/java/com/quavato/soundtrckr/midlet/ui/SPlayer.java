package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Station;

/**
 * The player screen as UIController sees it. The four players implement it; initialize, open
 * and deallocate come from SoundtrckrAbstractUI.
 */
public interface SPlayer {
	
	public void initialize();
	
	public void setStation(Station station);
	
	public Station getStation();
	
	public void setStationFromArtist(ArtistSearchResult result);
	
	public void stopCurrentPlayer();
	
	public void open();
	
	/**
	 * Unlike deallocate, this one is not supplied by SoundtrckrAbstractUI, so each of the four
	 * players must implement it.
	 */
	public void deallocatePlayers();
	
	public void deallocate();
}
