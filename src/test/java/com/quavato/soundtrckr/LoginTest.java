package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

/**
 * Job 2: the login screen rejects an empty field and a wrong password with its message, its
 * forgot-password query reaches the server, and the right credentials open the stations screen.
 */
public class LoginTest {
	@Test
	public void loginRejectsEmptyAndWrongInputSendsForgotPasswordAndOpensStations() throws Exception {
		App.start();
		UIController.setUser(null);
		assertTrue(App.closeDialog(App.tapForDialog(fill("", "alice123", "signIn"))).startsWith("Login Failed"));
		assertTrue(App.closeDialog(App.tapForDialog(fill("alice@example.com", "wrong", "signIn"))).startsWith("Login Failed"));
		assertNull(UIController.getUser());

		final Control forgot = fill("", "", "Forgot your password? Tap here.");
		final boolean[] answered = new boolean[1];
		App.uiAsync(new Runnable() { // its handler blocks in the QueryDialog, then in a native MessageBox
			public void run() {
				App.tap(forgot);
				answered[0] = true;
			}
		});
		final Shell query = App.dialog();
		App.ui(new Runnable() {
			public void run() {
				((Text) find(query, null)).setText("bob@example.com");
				find(query, "OK").notifyListeners(SWT.Selection, new Event());
			}
		});
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (App.server.passwordResets.contains("bob@example.com") && !answered[0])
					// answers the MessageBox centred on the screen (no window manager: keys go to the window under the pointer)
					Runtime.getRuntime().exec(new String[] { "xdotool", "mousemove", "180", "320", "key", "Return" }).waitFor();
				Thread.sleep(400);
				return answered[0];
			}
		}, 15000);

		App.tap(fill("alice@example.com", "alice123", "signIn"));
		assertEquals(1, UIController.getUser().getId());
		final boolean[] visible = new boolean[1];
		App.ui(new Runnable() {
			public void run() {
				visible[0] = ((SoundtrckrAbstractUI) App.field("stations")).shell.isVisible();
			}
		});
		assertTrue(visible[0]);
	}

	/** Opens the login screen with the two fields filled; returns the control to tap: a button field or a label's text. */
	private static Control fill(final String email, final String password, final String target) {
		final Control[] control = new Control[1];
		App.ui(new Runnable() {
			public void run() {
				Object login = UIController.showLogin();
				((Text) App.field(login, "emailAddress")).setText(email);
				((Text) App.field(login, "password")).setText(password);
				control[0] = target.equals("signIn") ? ((ImageButton) App.field(login, target)).getImageButton()
						: find((Shell) App.field(login, "shell"), target);
			}
		});
		return control[0];
	}

	/** The child of a shell with that label or button text, or its text field for null. */
	private static Control find(Shell shell, String text) {
		Control[] children = shell.getChildren();
		for (int i = 0; i < children.length; i++)
			if (text == null ? children[i] instanceof Text
					: children[i] instanceof Label && text.equals(((Label) children[i]).getText())
							|| children[i] instanceof Button && text.equals(((Button) children[i]).getText()))
				return children[i];
		return null;
	}
}
