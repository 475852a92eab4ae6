package com.quavato.soundtrckr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.junit.Test;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;

/** Nearby stations lists the stations inside the box around the location; their owner's stations open. */
public class NearbyStationsTest {
	@Test
	public void listsStationsAroundTheLocationAndOpensTheOwner() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		App.ui(new Runnable() {
			public void run() {
				UIController.showNearbyStations();
			}
		});
		final Object nearby = App.field("nearbyStations");
		// Read without waiting: the stations must already be set once showNearbyStations has
		// returned.
		Station[] stations = (Station[]) App.field(nearby, "stations");
		// Names keep the order of stations, so indexOf below gives the matching station.
		Vector names = new Vector();
		for (int i = 0; i < stations.length; i++)
			names.addElement(stations[i].getName());
		assertTrue(names.contains("The Fog Horns") && names.contains("Golden Gate Trio"));
		assertFalse(names.contains("Night Owls")); // Dave's station, far away
		final Station fogHorns = stations[names.indexOf("The Fog Horns")];
		App.ui(new Runnable() {
			public void run() {
				UIController.showPersonDetail(fogHorns.getOwner(), (SoundtrckrAbstractUI) nearby);
			}
		});
		final Object person = App.field("personalDetails");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListBoxItem[] items = (ListBoxItem[]) App.field(App.field(person, "list"), "items");
				// The first row is the owner's first station; rows fill in later, so an empty or
				// null first row means not ready.
				return items.length > 0 && items[0] != null && "The Fog Horns".equals(items[0].getHeadingText());
			}
		}, 10000);
	}
}
