package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.quavato.soundtrckr.midlet.ui.UIController;

/**
 * The login screen hides the password, rejects an empty field and a wrong password with its message, its
 * forgot-password query reaches the server, and the right credentials open the stations screen.
 */
public class LoginTest {
	@Test
	public void loginRejectsEmptyAndWrongInputSendsForgotPasswordAndOpensStations() throws Exception {
		App.start();
		// Drops any user an earlier test left, so the checks below start with nobody logged in.
		UIController.setUser(null);
		assertTrue(App.masked(App.showLogin("", ""), "password"));
		// The email field is empty here, the password filled.
		assertTrue(App.closeDialog(App.tapForDialog(fill("", "alice123", "signIn"))).startsWith("Login Failed"));
		assertTrue(App.closeDialog(App.tapForDialog(fill("alice@example.com", "wrong", "signIn"))).startsWith("Login Failed"));
		// Neither failed attempt may have set a user.
		assertNull(UIController.getUser());

		final Control forgot = fill("", "", "Forgot your password? Tap here.");
		final boolean[] answered = new boolean[1];
		// Run asynchronously because the handler blocks; the flag shows when it has returned.
		App.uiAsync(new Runnable() { // its handler blocks in the QueryDialog, then in a native MessageBox
			public void run() {
				App.tap(forgot);
				answered[0] = true;
			}
		});
		final Shell query = App.dialog();
		App.ui(new Runnable() {
			public void run() {
				((Text) App.find(query, null)).setText("bob@example.com");
				App.find(query, "OK").notifyListeners(SWT.Selection, new Event());
			}
		});
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Sends Return only after the reset has reached the server and while the handler
				// is still blocked, retrying every 400 ms within 15 s.
				if (App.server.passwordResets.contains("bob@example.com") && !answered[0])
					// answers the MessageBox centred on the screen (no window manager: keys go to the window under the pointer)
					Runtime.getRuntime().exec(new String[] { "xdotool", "mousemove", "180", "320", "key", "Return" }).waitFor();
				Thread.sleep(400);
				return answered[0];
			}
		}, 15000);

		App.tap(fill("alice@example.com", "alice123", "signIn"));
		// User id 1 is alice, as in the location reports.
		assertEquals(1, UIController.getUser().getId());
		assertTrue(App.visible(App.field("stations")));
	}

	/** Opens the login screen with the two fields filled; returns the control to tap: a button field or a label's text. */
	private static Control fill(String email, String password, String target) throws Exception {
		Object login = App.showLogin(email, password);
		// Only "signIn" is a button field; any other target is found by its label text.
		return target.equals("signIn") ? App.button(login, target) : App.await(target);
	}
}
