/*
 * Creates a station from an artist search result at the device's location, then fills each song
 * slot in turn. Slot 0 takes the station's own song, or else one from the DAO. Each later slot
 * requests the next song after a 100 ms pause. Each slot is then set up for playback, its artwork
 * is loaded and the station detail is refreshed.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;

import javax.microedition.location.Coordinates;

class ArtistStationThread extends Thread {

	private final ArtistSearchResult artist;
	private final SoundtrckrS60PlayerMP4 mp;

	ArtistStationThread(SoundtrckrS60PlayerMP4 mp, ArtistSearchResult result) {
		this.mp = mp;
		this.artist = result;
	}

	public void run() {
		try {
			Coordinates location = UIController.getLocation();
			mp.station = mp.dao.createStation(artist, location.getLatitude(),
					location.getLongitude());
			if (mp.station.getSong() != null) {
				mp.songs[0] = mp.station.getSong();
			} else {
				mp.songs[0] = mp.dao.getNextSong(mp.station, true);
			}
		} catch (Exception e) {
			System.err.println("Set Station from Artist 1");
			e.printStackTrace();
		}

		// Each step has its own catch, so one failed slot does not stop the rest.
		for (int i = 0; i < mp.songs.length; i++) {
			try {
				Thread.sleep(100l);
				if (i > 0) mp.songs[i] = mp.dao.getNextSong(mp.station, false);
			} catch (Exception e) {
				System.err.println("Set Station from Artist 2");
				e.printStackTrace();
			}

			try {
				mp.initializePlayback(mp.songs[i], i);
				mp.loadAlbumArtwork(i);
				mp.updateStationDetail();
			} catch (Exception e) {
				System.err.println("Set Station from Artist 3");
				e.printStackTrace();
			}
		}
	}
}
