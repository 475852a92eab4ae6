package com.quavato.soundtrckr;

import java.util.concurrent.Callable;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import backend.BackendServer;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.UIController;

/** A station's detail lists its comments and the owner's image; a new comment is stored and shown. */
public class StationDetailTest {
	@Test
	public void listsCommentsAndAddsOne() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		App.ui(new Runnable() {
			public void run() {
				UIController.showNearbyStations();
				// Both calls run in one UI step, so the stations are read right after the screen
				// is shown.
				Station[] stations = (Station[]) App.field(App.field("nearbyStations"), "stations");
				for (int i = 0; i < stations.length; i++)
					if (stations[i].getName().equals("The Fog Horns"))
						UIController.showStationDetail(stations[i]);
			}
		});
		final Object ui = App.field("stationDetail");
		App.waitFor(shows(ui, "Great for foggy mornings"), 10000);
		App.uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				Image image = ((Label) App.field(ui, "ownerImage")).getImage();
				// missing_person is the placeholder; the owner's real image must replace it.
				return image != null && image != App.field(ui, "missing_person");
			}
		}, 10000);
		// The time makes the text unique, so a comment from an earlier run cannot match.
		final String text = "Foggy here too " + System.currentTimeMillis();
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(ui, "input")).setText(text);
			}
		});
		App.tap(ui, "send");
		App.waitFor(shows(ui, text), 10000);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < App.server.comments.size(); i++) {
					BackendServer.Comment c = (BackendServer.Comment) App.server.comments.elementAt(i);
					// The comment must be stored under the logged-in user as author.
					if (c.text.equals(text) && c.authorId == UIController.getUser().getId()) return true;
				}
				return false;
			}
		}, 1000);
	}

	private static Callable<Boolean> shows(final Object ui, final String comment) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListBoxItem[] items = (ListBoxItem[]) App.field(App.field(ui, "list"), "items");
				for (int i = 0; i < items.length; i++)
					if (items[i] != null && comment.equals(items[i].getHeadingText())) return true;
				return false;
			}
		};
	}
}
