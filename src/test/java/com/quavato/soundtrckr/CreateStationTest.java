/*
 * Drives the create station flow through the running MIDlet. Two tests log in, open the create
 * station screen from the stations screen, type a search and tap a result, then wait up to 20
 * seconds for UIController's current station to change to the picked artist with a started player.
 * The third builds each of the four SPlayer classes by reflection and checks that an artist the
 * backend cannot make a station for opens an error dialog and hides the loading tip. The shared
 * player is put back after that test.
 */
package com.quavato.soundtrckr;

import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SPlayer;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrPlayer;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrPlayerMP4;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrS60Player;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrS60PlayerMP4;
import com.quavato.soundtrckr.midlet.ui.UIController;

/**
 * An artist searched and picked on the create station screen plays in the player; a station the backend
 * cannot make shows each player's error in place of its loading tip.
 */
public class CreateStationTest {
	@Test
	public void pickedArtistPlaysOneOfItsSongs() throws Exception {
		// Kept so the wait below can tell a new station from one an earlier test left.
		final Station before = UIController.getCurrentStation();
		final List results = search("Golden");
		App.ui(() -> results.notifyListeners(SWT.DefaultSelection, new Event())); // Enter with no row picked: nothing
		App.ui(() -> {
			results.select(0);
			results.notifyListeners(SWT.Selection, new Event());
		});
		// Success needs three things together: a new station named after the artist, the song in
		// the player's current slot by that artist, and that slot's player in the STARTED state.
		App.waitFor(() -> {
			Object player = App.field("player");
			Station station = UIController.getCurrentStation();
			if (station == null || station == before || !"Golden Gate Trio".equals(station.getName()))
				return false;
			int i = ((Integer) App.field(player, "currentIndex")).intValue();
			Song song = ((Song[]) App.field(player, "songs"))[i];
			Player playing = ((Player[]) App.field(player, "players"))[i];
			return song != null && "Golden Gate Trio".equals(song.getArtist()) && playing != null
					&& playing.getState() == Player.STARTED;
		}, 20000);
	}

	@Test
	public void stationThatCannotBeMadeShowsTheError() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		Object before = App.field("player");
		try {
			// Each player class is built through its public constructor taking the MIDlet, so
			// every one gets the same check.
			Class[] players = { SoundtrckrPlayer.class, SoundtrckrPlayerMP4.class, SoundtrckrS60Player.class,
					SoundtrckrS60PlayerMP4.class };
			for (int i = 0; i < players.length; i++) {
				final SPlayer p = (SPlayer) players[i].getConstructor(SoundtrckrMidlet.class)
						.newInstance(UIController.getMidlet());
				final ArtistSearchResult nobody = new ArtistSearchResult();
				nobody.setName("Nobody Known");
				nobody.setId("999");
				App.ui(() -> {
					p.initialize(); // as UIController.createStation does
					p.setStationFromArtist(nobody);
				});
				// The dialog is opened from inside setStationFromArtist, so it is awaited only
				// after that UI block returns.
				assertTrue(App.closeDialog(App.dialog()).contains("Could not play station"));
				final Object tip = ((SoundtrckrAbstractUI) p).tip;
				// The tip's own shell must be hidden once the error shows; exceptions while it is
				// read count as not yet.
				App.uiWaitFor(() -> !((Shell) App.field(tip, "tip")).isVisible(), 5000);
				// Closed on the UI thread before the next class is built, so its shells do not add
				// to the dialog search.
				App.ui(() -> ((SoundtrckrAbstractUI) p).close());
			}
		} finally {
			// Runs even when an assertion fails, so later tests get the player that was there
			// before.
			UIController.setPlayer((SPlayer) before);
		}
	}

	@Test
	public void rowPickedWhileANewerSearchRunsMakesTheStationItShows() throws Exception {
		final Station before = UIController.getCurrentStation();
		final List results = search("Cable");
		App.ui(() -> {
			((Text) App.field(App.field("createStation"), "sInput")).setText("Night");
			try {
				Thread.sleep(1000); // the answer for "Night" comes back meanwhile
			} catch (InterruptedException e) {
			}
			results.select(0);
			results.notifyListeners(SWT.Selection, new Event());
		});
		App.waitFor(() -> {
			Station station = UIController.getCurrentStation();
			// The station must come from the row that was picked, not from the newer "Night"
			// search.
			return station != null && station != before && "Cable Car Kids".equals(station.getName());
		}, 20000);
	}

	/** Opens the create station screen from the stations screen, types the text, and returns the filled result list. */
	private static List search(final String text) throws Exception {
		// Logs in only if that user is not already signed in, then opens the stations screen
		// before tapping its create station button.
		App.loginAs("alice@example.com", "alice123");
		App.ui(() -> UIController.showStations());
		App.tap(App.field("stations"), "createStation");
		final Object screen = App.field("createStation");
		final List results = (List) App.field(screen, "resultList");
		App.ui(() -> ((Text) App.field(screen, "sInput")).setText(text));
		// The results come in from the search, so the helper waits up to ten seconds for at least
		// one row.
		App.uiWaitFor(() -> results.getItemCount() > 0, 10000);
		return results;
	}
}
