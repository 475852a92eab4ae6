package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

import backend.BackendServer;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.SPlayer;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageToggleButton;

/**
 * My stations lists the user's stations; one plays, is deleted in edit mode (gone on the server) while the
 * player goes on to its next songs, and another plays. Deleting the user's stations one after another leaves no rows.
 */
public class MyStationsTest {
	@Test
	public void deletesThePlayingStationAndPlaysAnother() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		// A station of alice's own, added on the server, so deleting it leaves the other stations
		// alone.
		final BackendServer.Station extra = new BackendServer.Station();
		extra.id = 9000;
		extra.ownerId = UIController.getUser().getId();
		extra.artist = "Cable Car Kids";
		extra.created = extra.lastPlayed = System.currentTimeMillis();
		App.server.stations.addElement(extra);
		Object ui = open();
		App.tapRow(App.field(ui, "list"), row(ui, 9000));
		SPlayer player = (SPlayer) App.field("player");
		// Waits until the station's first song has started.
		App.playing(player, null);
		// Reopened because tapping a row leaves My stations hidden, as the end of the test
		// asserts.
		ui = open();
		delete(ui, row(ui, 9000));
		final Object shown = ui;
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Deleted on the server, list reloaded and the row gone, all three before going
				// on.
				return !App.server.stations.contains(extra) && loaded(shown).call() && row(shown, 9000) < 0;
			}
		}, 10000);
		// The player keeps going on the deleted station: the song after this one is fetched after
		// the deletion and must still start.
		Player playing = toEnd(player, null);
		assertNotSame(playing, App.playing(player, toEnd(player, playing))); // the song fetched after the deletion
		assertEquals(9000, UIController.getCurrentStation().getStationId());
		Station[] stations = (Station[]) App.field(ui, "stations");
		int golden = -1;
		for (int i = 0; i < stations.length; i++)
			if (stations[i].getName().equals("Golden Gate Trio")) golden = i;
		App.tapRow(App.field(ui, "list"), golden);
		assertEquals("Golden Gate Trio", UIController.getCurrentStation().getName());
		assertFalse(App.visible(ui));
	}

	@Test
	public void deletingStationsOneAfterAnotherLeavesNoRows() throws Exception {
		// An account of its own, so its stations are only the two added below.
		BackendServer.Account user = new BackendServer.Account();
		user.id = 9001;
		user.email = "solo@example.com";
		user.password = "solo123";
		App.start();
		App.server.accounts.addElement(user);
		final BackendServer.Station only = new BackendServer.Station();
		only.id = 9002;
		only.ownerId = user.id;
		only.artist = "Cable Car Kids";
		App.server.stations.addElement(only);
		final BackendServer.Station other = new BackendServer.Station();
		other.id = 9003;
		other.ownerId = user.id;
		other.artist = "Night Owls";
		App.server.stations.addElement(other);
		App.loginAs(user.email, user.password);
		final Object ui = open();
		delete(ui, row(ui, 9003));
		// The list must be reloaded before the next edit, or the row ticked below would be stale.
		App.waitFor(() -> !App.server.stations.contains(other) && row(ui, 9003) < 0 && loaded(ui).call(), 10000);
		Control edit = ((ImageToggleButton) App.field(ui, "edit")).getImageButton();
		App.tap(edit);
		App.ui(() -> { // the phone's select key on the focused row of the reloaded list ticks it, once
			Event enter = new Event();
			enter.character = SWT.CR;
			((Control) App.field(ui, "list")).notifyListeners(SWT.KeyDown, enter);
		});
		App.tapAndPress(edit, "OK");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !App.server.stations.contains(only) && ((Station[]) App.field(ui, "stations")).length == 0;
			}
		}, 10000);
		App.waitFor(loaded(ui), 5000); // the list has no rows left to tap
	}

	/** Edit, ticks the row, Done, and answers OK to the confirmation box (it blocks the UI thread until answered). */
	private static void delete(Object ui, int row) throws Exception {
		Control edit = ((ImageToggleButton) App.field(ui, "edit")).getImageButton();
		App.tap(edit);
		App.tapRow(App.field(ui, "list"), row);
		App.tapAndPress(edit, "OK");
	}

	/** Waits for a started song other than old, its STARTED handled, moves it to its end and returns it. */
	private static Player toEnd(final SPlayer p, Player old) throws Exception {
		final Player now = App.playing(p, old);
		// Waits for currentPlayer to be this song, meaning its STARTED event has been handled.
		App.waitFor(() -> App.field(p, "currentPlayer") == now, 5000);
		// Media time is in microseconds: 300000 puts it 0.3 s before the end, so the song ends
		// shortly.
		now.setMediaTime(now.getDuration() - 300000);
		return now;
	}

	/** Opens My stations and waits for its rows. */
	private static Object open() throws Exception {
		App.ui(new Runnable() {
			public void run() {
				UIController.showMyStations();
			}
		});
		Object ui = App.field("myStations");
		App.waitFor(loaded(ui), 10000);
		return ui;
	}

	/** Every station has its row in the list. */
	private static Callable<Boolean> loaded(final Object ui) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Station[] stations = (Station[]) App.field(ui, "stations");
				ListBoxItem[] items = (ListBoxItem[]) App.field(App.field(ui, "list"), "items");
				// stations is null until loaded; a null item is a row not yet filled.
				boolean all = stations != null && items.length == stations.length;
				for (int i = 0; all && i < items.length; i++)
					all = items[i] != null;
				return all;
			}
		};
	}

	/** The row showing station id, -1 when it is not listed. */
	private static int row(Object ui, int id) {
		Station[] stations = (Station[]) App.field(ui, "stations");
		for (int i = 0; i < stations.length; i++)
			if (stations[i].getStationId() == id)
				return i;
		return -1;
	}
}
