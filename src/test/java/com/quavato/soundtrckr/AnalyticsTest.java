package com.quavato.soundtrckr;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.quavato.soundtrckr.midlet.ui.UIController;

/** An event logged through the DAO reaches the collector as the googleanalytics package builds it. */
public class AnalyticsTest {
	@Test
	public void loggedEventReachesCollector() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		UIController.logGoogleAnalytics("Settings", "Feedback", "j5");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < App.server.analyticsHits.size(); i++) {
					Hashtable hit = (Hashtable) App.server.analyticsHits.elementAt(i);
					// From category Settings, action Feedback and label j5, utme must read
					// 5(Settings*Feedback*j5) and utmp /Settings/Feedback.
					if ("5(Settings*Feedback*j5)".equals(hit.get("utme")) && "/Settings/Feedback".equals(hit.get("utmp"))
							&& "UA-00000000-1".equals(hit.get("utmac")) && "event".equals(hit.get("utmt")))
						return true;
				}
				return false;
			}
		}, 5000);
	}
}
