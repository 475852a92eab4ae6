/*
 * Moves playback to the next slot away from the UI thread. It stops and deallocates the current
 * player, moves currentIndex and nextIndex around the slots, applies the volume and starts the new
 * player. It then refills the slot that just finished and queues NextPlayerInitializer to build
 * its player. Each check of playerStopped ends the sequence early.
 */
package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.control.VolumeControl;

class NextTrackThread extends Thread {

	final SoundtrckrS60PlayerMP4 mp;

	NextTrackThread(SoundtrckrS60PlayerMP4 mp) {
		this.mp = mp;
	}

	public void run() {
		System.err.println("RUN PLAYER 4");
		mp.skipDisabled = true;
		try {
			// The finished slot is saved before currentIndex moves, because the second phase
			// refills and reinitialises that slot.
			mp.previousIndex = mp.currentIndex;
			mp.stopCurrentPlayer();
			mp.players[mp.currentIndex].deallocate();
			// Advance through the player slots, wrapping around at maxIndex
			if (mp.currentIndex == mp.maxIndex) {
				mp.currentIndex = 0;
				mp.nextIndex = 1;
			} else {
				mp.currentIndex++;

				// For example, with maxIndex 2, moving from slot 1 makes current 2 and wraps next
				// to 0.
				if (mp.currentIndex == mp.maxIndex) {
					mp.nextIndex = 0;
				} else {
					mp.nextIndex = mp.currentIndex + 1;
				}
			}

			if (mp.playerStopped) return;

			mp.updateAlbumArtwork();

			mp.vc = (VolumeControl) mp.players[mp.currentIndex]
					.getControl("VolumeControl");
			mp.vc.setLevel(mp.getVolumeLevel());
			if (mp.playerStopped) return;

			mp.players[mp.currentIndex].start();
			mp.songs[mp.currentIndex].setStationId(mp.station.getStationId());
			UIController.logGoogleAnalytics("Play", "Song",
					mp.songs[mp.currentIndex].getTitle());
			UIController.addSong(mp.songs[mp.currentIndex]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Refill the slot that just finished with the next song
			mp.songs[mp.previousIndex] = mp.dao.getNextSong(mp.station, false);
			if (mp.playerStopped) return;

			mp.getAlbumArtwork(mp.previousIndex);
			UIController.executeInUIThread(new NextPlayerInitializer(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
