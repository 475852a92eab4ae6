/*
 * Creates a station from an artist search result at the user's location and fills every song slot
 * of the player. The first song comes with the station or is fetched separately; later songs are
 * fetched one at a time, and each slot is prepared for playback, given artwork, and followed by a
 * station detail refresh. If creating the station fails, an error box replaces the loading tip and
 * nothing is played.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;

import javax.microedition.location.Coordinates;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;

class StationFromArtistThread extends Thread {

	private final ArtistSearchResult	artist;
	private final SoundtrckrPlayer player;


	StationFromArtistThread(final SoundtrckrPlayer player, final ArtistSearchResult artist) {
		super();
		this.player = player;
		this.artist = artist;
	}

	public void run() {
		Coordinates coords;
		try {
			coords = UIController.getLocation();
			// MP3 is requested only for station creation and the first song, and is switched off
			// before the remaining songs are fetched.
			SoundtrckrConnection.setMP3(UIController.useMP3());
			player.station = player.dao.createStation(artist, coords.getLatitude(), coords.getLongitude());
			if (player.station.getSong() != null) {
				player.songs[0] = player.station.getSong();
			} else {
				player.songs[0] = player.dao.getNextSong(player.station, true);
			}
		} catch (final Exception e1) {
			System.err.println("Set Station from Artist 1");
			e1.printStackTrace();
			// The station could not be made: the loading tip gives way to an error.
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					player.tip.setVisible(false);
					final TimedMessageBox box = new TimedMessageBox(player.shell, SWT.ICON_ERROR);
					box.setMessage("Could not play station.  Please go back and select another stations");
					box.open();
				}
			});
			return;
		}
		SoundtrckrConnection.setMP3(false);
		for (int i = 0; i < player.songs.length; i++) {

			try {
				sleep(100L);

				// Slot 0 already holds its song, so only later slots are fetched; a failed fetch
				// still goes on to initializePlayback with whatever that slot held before.
				if (i > 0) {
					player.songs[i] = player.dao.getNextSong(player.station, false);
				}
			} catch (final Exception e1) {
				System.err.println("Set Station from Artist 2");
				e1.printStackTrace();
			}

			try {
				player.initializePlayback(player.songs[i], i);
				player.loadAlbumArtwork(i);
				player.updateStationDetail();
			} catch (final Exception e1) {
				System.err.println("Set Station from Artist 3");
				e1.printStackTrace();
			}
		}
	}
}
