package com.quavato.soundtrckr;

import javax.microedition.media.Player;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.UIController;

/** Job 5: an artist searched and picked on the create station screen plays in the player. */
public class CreateStationTest {
	@Test
	public void pickedArtistPlaysOneOfItsSongs() throws Exception {
		final Station before = UIController.getCurrentStation();
		final List results = search("Golden");
		App.ui(() -> results.notifyListeners(SWT.DefaultSelection, new Event())); // Enter with no row picked: nothing
		App.ui(() -> {
			results.select(0);
			results.notifyListeners(SWT.Selection, new Event());
		});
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
			return station != null && station != before && "Cable Car Kids".equals(station.getName());
		}, 20000);
	}

	/** Opens the create station screen from the stations screen, types the text, and returns the filled result list. */
	private static List search(final String text) throws Exception {
		App.loginAs("alice@example.com", "alice123");
		App.ui(() -> UIController.showStations());
		App.tap(App.field("stations"), "createStation");
		final Object screen = App.field("createStation");
		final List results = (List) App.field(screen, "resultList");
		App.ui(() -> ((Text) App.field(screen, "sInput")).setText(text));
		App.uiWaitFor(() -> results.getItemCount() > 0, 10000);
		return results;
	}
}
