/*
 * Creates a station from the chosen artist at the device location, then fills every song slot and
 * prepares its playback and artwork. Slot 0 takes the station's own song when it has one;
 * otherwise it is fetched. Every later slot is fetched one at a time. If station creation fails,
 * an error box replaces the loading tip and nothing is loaded. Errors while filling a slot are
 * printed, and the loop moves on to the next slot.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;

import javax.microedition.location.Coordinates;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;

class StationFromArtistThread extends java.lang.Thread {
	private final SoundtrckrPlayerMP4 player;
	private final ArtistSearchResult artist;

	StationFromArtistThread(SoundtrckrPlayerMP4 player, ArtistSearchResult artist) {
		this.player = player;
		this.artist = artist;
	}

	public void run() {

		try {
			System.err.println("RUN PLAYER 2");

			// create new station and find first track
			Coordinates location = UIController.getLocation();
			player.station = player.dao.createStation(artist, location.getLatitude(), location
					.getLongitude());

			if (player.station.getSong() != null) {
				player.songs[0] = player.station.getSong();
			} else {
				player.songs[0] = player.dao.getNextSong(player.station, true);
			}
		} catch (Exception e) {
			System.err.println("Set Station from Artist 1");
			e.printStackTrace();
			// The station could not be made: the loading tip gives way to an error.
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					player.tip.setVisible(false);
					TimedMessageBox box = new TimedMessageBox(player.shell, SWT.ICON_ERROR);
					box.setMessage("Could not play station.  Please go back and select another stations");
					box.open();
				}
			});
			return;
		}

		// The connection's MP3 flag is cleared before any slot's player is set up.
		SoundtrckrConnection.setMP3(false);

		for (int i = 0; i < player.songs.length; i++) {
			try {
				// Each slot waits 100 ms before its song request.
				Thread.sleep(100);

				if (i > 0) {
					player.songs[i] = player.dao.getNextSong(player.station, false);
				}

			} catch (Exception e) {
				System.err.println("Set Station from Artist 2");
				e.printStackTrace();
			}

			try {
				// This runs even when fetching song i failed, using whatever the slot holds; any
				// error here is printed and the loop continues.
				player.initializePlayback(player.songs[i], i);
				player.loadAlbumArtwork(i);
				player.updateStationDetail();

			} catch (Exception e) {
				System.err.println("Set Station from Artist 3");
				e.printStackTrace();
			}
		}
	}
}
