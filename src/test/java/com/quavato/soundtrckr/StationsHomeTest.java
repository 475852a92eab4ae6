package com.quavato.soundtrckr;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.UIController;

/** Each button of the stations home opens its screen (with a player active, so the player button shows). */
public class StationsHomeTest {
	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		// The player button only shows while a player is active.
		if (!UIController.isPlayerActive()) {
			final Station s = (Station) UIController.getSoundtrckrDAO().getStations(UIController.getUser()).elementAt(0);
			App.ui(() -> UIController.getPlayer(s));
		}
		String[][] buttons = { { "createStation", "createStation" }, { "myMusic", "myStations" },
				{ "friendsMusic", "myFriends" }, { "nearbyMusic", "nearbyStations" }, { "settings", "settings" },
				{ "player", "player" } };
		for (final String[] b : buttons) {
			App.ui(() -> {
				Object screen = App.field(b[1]);
				// Hidden first, so the wait below sees the tap open the screen rather than one
				// already visible.
				if (screen != null)
					((Shell) App.field(screen, "shell")).setVisible(false);
				// Each tap starts from the stations home.
				UIController.showStations();
			});
			App.tap(App.field("stations"), b[0]);
			App.uiWaitFor(() -> {
				Object screen = App.field(b[1]);
				Shell shell = screen == null ? null : (Shell) App.field(screen, "shell");
				return shell != null && !shell.isDisposed() && shell.isVisible();
			}, 10000);
		}
		// Leaves the stations home showing for later tests.
		App.ui(() -> UIController.showStations());
	}
}
