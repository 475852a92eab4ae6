/*
 * Moves playback to the next slot of the player's ring of players, then refills the slot just
 * left. The first phase stops and deallocates the current player, advances currentIndex and
 * nextIndex with wraparound at maxIndex, and starts the new slot. The second phase loads a new
 * song for the old slot, then its artwork, then a realized and prefetched player. playerStopped is
 * checked between steps, so a stop request ends the work at the next check.
 */
package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

class AdvanceTrackThread extends java.lang.Thread {
	private final SoundtrckrPlayerMP4 player;

	AdvanceTrackThread(SoundtrckrPlayerMP4 player) {
		this.player = player;
	}

	public void run() {
		System.err.println("RUN PLAYER 4");
		// skipDisabled is set before the indices change, and nothing in this run clears it.
		player.skipDisabled = true;
		try {
			player.previousIndex = player.currentIndex;
			player.stopCurrentPlayer();
			player.players[player.currentIndex].deallocate();

			// With maxIndex 2 and currentIndex 2, current becomes 0 and next becomes 1; with
			// currentIndex 1, current becomes 2 and next wraps to 0.
			if (player.currentIndex == player.maxIndex) {
				player.currentIndex = 0;
				player.nextIndex = 1;
			} else {
				player.currentIndex++;

				if (player.currentIndex == player.maxIndex)
					player.nextIndex = 0;
				else
					player.nextIndex = player.currentIndex + 1;
			}

			if (!player.playerStopped) {
				player.updateAlbumArtwork();
				player.vc = (VolumeControl) player.players[player.currentIndex]
						.getControl("VolumeControl");
				player.vc.setLevel(player.getVolumeLevel());
				player.players[player.currentIndex].start();
				player.songs[player.currentIndex].setStationId(player.station.getStationId());
				UIController.logGoogleAnalytics("Play", "Song",
						player.songs[player.currentIndex].getTitle());
				UIController.addSong(player.songs[player.currentIndex]);

			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (player.playerStopped)
				return;

			// The slot just left gets a new song from the same station, so the ring stays filled
			// ahead of playback.
			player.songs[player.previousIndex] = player.dao.getNextSong(player.station, false);

			if (player.playerStopped)
				return;

			player.getAlbumArtwork(player.previousIndex);

			if (player.playerStopped)
				return;

			// The slot's earlier player, deallocated above, is closed before it is replaced.
			if (player.players[player.previousIndex] != null)
				player.players[player.previousIndex].close();
			player.players[player.previousIndex] = Manager
					.createPlayer(player.songs[player.previousIndex].getUrl());

			if (player.playerStopped)
				return;

			player.players[player.previousIndex].realize();

			if (player.playerStopped)
				return;

			player.players[player.previousIndex].addPlayerListener(player);

			if (player.playerStopped)
				return;

			player.players[player.previousIndex].prefetch();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
