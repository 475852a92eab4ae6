package com.quavato.soundtrckr;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.MainScreen;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.RMSFacade;

/**
 * After the splash, MainScreen.login shows the login screen without stored credentials, and
 * with credentials stored in RMS logs in and opens the stations screen.
 */
public class StartTest {
	@Test
	public void startShowsLoginWithoutStoredCredentialsAndStationsWithThem() throws Exception {
		App.start();
		// No stored credentials: the login screen is shown.
		assertTrue(visibleAfterLogin(null, "login"));
		User alice = new User();
		alice.setEmail("alice@example.com");
		alice.setPassword("alice123");
		RMSFacade.addUser(alice);
		// No current user, so login must use the stored credentials.
		UIController.setUser(null);
		User stored = RMSFacade.getLoginData(); // the newest stored login, alice's
		assertTrue(visibleAfterLogin(stored, "stations"));
		// The stored object itself becomes the current user.
		assertSame(stored, UIController.getUser());
		assertTrue(stored.getId() > 0); // filled from the server's userinfo, so the login session holds
	}

	/** Runs MainScreen.login(stored) as the start does; says whether the named screen is then shown. */
	private static boolean visibleAfterLogin(final User stored, final String screen) {
		final boolean[] visible = new boolean[1];
		App.ui(new Runnable() {
			public void run() {
				((MainScreen) App.field("mainScreen")).login(stored);
				// Read in the same runnable, right after login returns, with no wait.
				visible[0] = ((SoundtrckrAbstractUI) App.field(screen)).shell.isVisible();
			}
		});
		return visible[0];
	}
}
