/*
 * Advances the player through its ring of song and player slots, then refills the slot just left.
 * First it stops and deallocates the current player, shows the loading tip, moves currentIndex and
 * nextIndex with wraparound at maxIndex, starts the new player at the saved volume and records the
 * song. Then it fetches a new song into the old slot, loads its artwork and prepares a fresh
 * player there. playerStopped is checked between steps, and errors in either phase call
 * restartStation.
 */
package com.quavato.soundtrckr.midlet.ui;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

class NextSongThread extends Thread {
	final SoundtrckrPlayer player;

	NextSongThread(final SoundtrckrPlayer player) {
		super();
		this.player = player;

	}

	public void run() {
		System.err.println("RUN PLAYER 4");
		player.skipDisabled = true;
		try {

			// Saved before currentIndex moves, because the second phase refills this slot.
			player.previousIndex = player.currentIndex;

			player.stopCurrentPlayer();

			player.players[player.currentIndex].deallocate();

			UIController.executeInUIThread(new NextSongShowTipRunnable(this));

			// With maxIndex 2: current 2 becomes 0 with next 1; current 0 becomes 1 with next 2;
			// current 1 becomes 2 with next 0.
			if (player.currentIndex == player.maxIndex) {
				player.currentIndex = 0;
				player.nextIndex = 1;
			} else {
				player.currentIndex++;
				if (player.currentIndex == player.maxIndex) {
					player.nextIndex = 0;
				} else {
					player.nextIndex = player.currentIndex + 1;
				}
			}

			// A stop at this point returns before the new song starts, so the refill phase below
			// is skipped too.
			if (player.playerStopped) {
				return;
			}

			player.updateAlbumArtwork();

			player.vc = (VolumeControl) player.players[player.currentIndex].getControl("VolumeControl");
			player.vc.setLevel(player.getVolumeLevel());
			player.players[player.currentIndex].start();
			UIController.executeInUIThread(new NextSongHideTipRunnable(this));

			player.songs[player.currentIndex].setStationId(player.station.getStationId());
			UIController.logGoogleAnalytics("Play", "Song", player.songs[player.currentIndex].getTitle());
			UIController.addSong(player.songs[player.currentIndex]);
		}

		catch (Exception e) {
			System.err.println("Exception in Player run 4");
			e.printStackTrace();
			player.restartStation();
		}
		// Refill the slot of the song that just finished with a freshly fetched one
		try {
			if (player.playerStopped) {
				return;
			}
			player.songs[player.previousIndex] = player.dao.getNextSong(player.station, false);

			if (player.playerStopped) {
				return;
			}
			player.getAlbumArtwork(player.previousIndex);

			if (player.playerStopped) {
				return;
			}

			// The slot's earlier player, deallocated above, is closed before it is replaced.
			if (player.players[player.previousIndex] != null) {
				player.players[player.previousIndex].close();
			}
			player.players[player.previousIndex] = Manager.createPlayer(player.songs[player.previousIndex].getUrl());

			if (player.playerStopped) {
				return;
			}

			player.players[player.previousIndex].realize();

			if (player.playerStopped) {
				return;
			}

			player.players[player.previousIndex].addPlayerListener(player.getListener());

			if (player.playerStopped) {
				return;
			}

			player.players[player.previousIndex].prefetch();

		}

		catch (Exception e) {
			System.out.println("EXCEPTION Starting song");
			e.printStackTrace();
			player.restartStation();
		}
	}
}
