package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

import backend.BackendServer;

import com.quavato.soundtrckr.midlet.MainScreen;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.RMSFacade;

/**
 * MainScreen's polling sets the GPS position and reports it while sharing location is on,
 * not while it is off, and the exit path stores it; the sharing setting stays readable beside it.
 */
public class LocationTest {
	@Test
	public void polledLocationReportedOnlyWhenSharedAndStoredOnExit() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		// Kept so the end of the test can put the stub position back for the tests that follow.
		String gps = System.getProperty("stub.location");
		UIController.setReported(true);
		poll("12.5,34.25");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one report: the same position reported twice would fail this.
				return reports(12.5) == 1;
			}
		}, 5000);
		assertEquals(34.25, UIController.getLocation().getLongitude(), 0);

		UIController.setReported(false);
		poll("23.5,45.25");
		// No report is expected, so there is nothing to wait for; the pause gives a stray report
		// time to arrive.
		Thread.sleep(500);
		assertEquals(0, reports(23.5));
		// With sharing off the polled fix is not taken either, so the location keeps the last
		// shared one.
		assertEquals(12.5, UIController.getLocation().getLatitude(), 0);

		App.ui(new Runnable() { // exit's path up to MainScreen.exit, which would end the program
			public void run() {
				UIController.deallocate();
			}
		});
		assertEquals(12.5, RMSFacade.getLocationCoordinates().getLatitude(), 0);
		UIController.loadApplicationSettings(); // as the next start reads it
		assertFalse(UIController.isReported());

		// Restores sharing, the stub position and a logged-in session for later tests.
		UIController.setReported(true);
		System.setProperty("stub.location", gps);
		UIController.setUser(null); // the exit path dropped the DAO and its session
		App.loginAs("alice@example.com", "alice123");
	}

	/**
	 * Sets the stubbed position, starts one polling round and waits up to 5 s for its thread to
	 * end.
	 */
	private static void poll(String position) throws Exception {
		System.setProperty("stub.location", position);
		MainScreen main = (MainScreen) App.field("mainScreen");
		main.initializeLocationPolling();
		((Thread) App.field(main, "locationThread")).join(5000);
	}

	/**
	 * Counts reports at this latitude by user 1; 12.5 and 23.5 are exact in binary, so == on
	 * doubles is reliable.
	 */
	private static int reports(double lat) {
		int n = 0;
		for (int i = 0; i < App.server.locationReports.size(); i++) {
			BackendServer.LocationReport r = (BackendServer.LocationReport) App.server.locationReports.elementAt(i);
			if (r.lat == lat && r.userId == 1)
				n++;
		}
		return n;
	}
}
