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
		App.loginAs("alice@example.com", "alice123");
		final Station before = UIController.getCurrentStation();
		App.ui(() -> UIController.showStations());
		App.tap(App.field("stations"), "createStation");
		final Object screen = App.field("createStation");
		final List results = (List) App.field(screen, "resultList");
		App.ui(() -> ((Text) App.field(screen, "sInput")).setText("Golden"));
		App.uiWaitFor(() -> results.getItemCount() > 0, 10000);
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
}
