package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import backend.BackendServer;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

/**
 * From the login screen's sign-up button, the form hides both passwords, a taken e-mail shows the
 * server's error, and a new one creates the account on the server and opens the stations screen; with the
 * server out of reach, sign-up says it failed and signs no one in.
 */
public class CreateProfileTest {
	@Test
	public void signUpShowsServerErrorForTakenEmailAndCreatesNewAccount() throws Exception {
		open();
		Object profile = App.field("createProfile");
		assertTrue(App.masked(profile, "password") && App.masked(profile, "verifyPassword"));
		// The taken-email error opens a modal dialog with its own loop, so the tap must not wait
		// on it.
		assertTrue(App.closeDialog(App.tapForDialog(fill("alice@example.com")))
				.endsWith("Server reported the following error: An account with this e-mail address already exists"));
		// A plain tap waits for the handler, so the account exists by the next line.
		App.tap(fill("newcomer@example.com"));
		BackendServer.Account account = (BackendServer.Account) App.server.accounts.lastElement();
		assertEquals("newcomer@example.com Sam Jones", account.email + " " + account.first + " " + account.last);
		assertEquals("newcomer@example.com", UIController.getUser().getEmail());
		assertEquals(account.id, UIController.getUser().getId());
		assertTrue(App.visible(App.field("stations")));
	}

	@Test
	public void signUpWithTheServerOutOfReachSaysSoAndSignsNoOneIn() throws Exception {
		open();
		// Swaps the DAO's connection for one that always throws; the finally puts the real one
		// back so later tests reach the server.
		Field connection = SoundtrckrDAO.class.getDeclaredField("sConnection");
		connection.setAccessible(true);
		Object online = connection.get(UIController.getSoundtrckrDAO());
		connection.set(UIController.getSoundtrckrDAO(), new SoundtrckrConnection() {
			public String getViaHttpConnection(String url, boolean session) throws IOException {
				throw new IOException("no network");
			}
		});
		try {
			assertTrue(App.closeDialog(App.tapForDialog(fill("offline@example.com"))).endsWith("Could not create account."));
		} finally {
			connection.set(UIController.getSoundtrckrDAO(), online);
		}
		assertNull(UIController.getUser());
		// On failure the sign-up screen stays open.
		assertTrue(App.visible(App.field("createProfile")));
	}

	/** Opens the sign-up screen from the login screen's sign-up button, signed out. */
	private static void open() throws Exception {
		App.start();
		App.ui(new Runnable() {
			public void run() {
				UIController.showLogin();
			}
		});
		App.tap(App.field("login"), "signUp");
		// Done after the sign-up screen is open, so the checks on getUser() start from no one
		// signed in.
		UIController.setUser(null);
	}

	/** Fills the sign-up form of the screen the sign-up button opened; returns its sign-up button. */
	private static Control fill(final String email) {
		final Object profile = App.field("createProfile");
		App.ui(new Runnable() {
			public void run() {
				String[] names = { "firstName", "lastName", "email", "password", "verifyPassword" };
				String[] values = { "Sam", "Jones", email, "sam123", "sam123" };
				for (int i = 0; i < names.length; i++)
					((Text) App.field(profile, names[i])).setText(values[i]);
			}
		});
		return App.button(profile, "signUp");
	}
}
