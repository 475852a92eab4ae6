package com.quavato.soundtrckr;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import backend.BackendServer;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.SPlayer;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import com.quavato.soundtrckr.midlet.ui.UIController;

/**
 * Test helper: starts the backend stand-in and the MIDlet through MicroEmulator, as start.sh does,
 * once per JVM, and reaches the running program's screens.
 */
public class App {
	public static BackendServer server;
	/** The URLs the MIDlet asked the host to handle (platformRequest), as MicroEmulator reports them. */
	public static final Vector requestedUrls = new Vector();
	/**
	 * Must match MicroEmulator's message text exactly; the listener keeps only what follows it.
	 */
	static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
	static boolean started;

	/** Starts the backend stand-in and the MIDlet, once, and waits for its first screen. */
	public static synchronized void start() throws Exception {
		// Once per JVM; every test calls this, and later calls return at once.
		if (started)
			return;
		server = BackendServer.start(0);
		String jad = new String(Files.readAllBytes(Paths.get("soundtrckr.jad")), StandardCharsets.UTF_8)
				.replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort());
		// The rewritten JAD goes to a temporary file, leaving soundtrckr.jad unchanged.
		File file = File.createTempFile("soundtrckr", ".jad");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write(jad);
		w.close();
		// Set before the MIDlet starts, so they are in place when it runs.
		System.setProperty("stub.location", "37.778153,-122.407809");
		System.setProperty("stub.contacts", "stubs/contacts.txt");
		// Added before the MIDlet starts, so no URL request is missed.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				if (text != null && text.startsWith(REQUEST))
					requestedUrls.addElement(text.substring(REQUEST.length()));
			}
		});
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				file.getPath(), "com.quavato.soundtrckr.midlet.SoundtrckrMidlet" });
		// Set before waiting, so a timed-out start is not tried again in the same JVM.
		started = true;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Which screen comes first depends on whether a user is already stored.
				return field("login") != null || field("stations") != null;
			}
		}, 30000);
	}

	/** Logs in through the login screen, as a person would, unless that user is already logged in. */
	public static void loginAs(final String email, final String password) throws Exception {
		start();
		User user = UIController.getUser();
		// Only the email is compared; the password is not checked again.
		if (user != null && email.equals(user.getEmail()))
			return;
		// Cleared so the wait below only ends on the new login, not on the earlier user.
		UIController.setUser(null);
		tap(showLogin(email, password), "signIn");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UIController.getUser() != null && field("stations") != null;
			}
		}, 20000);
	}

	/** Shows the login screen with its two fields filled, and returns it. */
	public static Object showLogin(final String email, final String password) {
		// One-element arrays carry results out of the anonymous Runnable, which cannot assign
		// locals.
		final Object[] login = new Object[1];
		ui(new Runnable() {
			public void run() {
				login[0] = UIController.showLogin();
				((Text) field(login[0], "emailAddress")).setText(email);
				((Text) field(login[0], "password")).setText(password);
			}
		});
		return login[0];
	}

	/** Whether a screen's text field hides what is typed, read on the UI thread. */
	public static boolean masked(final Object screen, final String name) {
		final boolean[] masked = new boolean[1];
		ui(new Runnable() {
			public void run() {
				// An echo char of 0 means the typed text is shown.
				masked[0] = ((Text) field(screen, name)).getEchoChar() != 0;
			}
		});
		return masked[0];
	}

	/** A static field of UIController: the screens it opened. */
	public static Object field(String name) {
		try {
			Field f = UIController.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of any object, by name, up the class chain. */
	public static Object field(Object o, String name) {
		// Walks up the superclasses so private fields declared in a base class are found; only
		// NoSuchFieldException moves on to the next class.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("no field " + name);
	}

	/** The display the MIDlet's screens run on. */
	public static Display display() {
		// Needs the main screen, so only after start().
		return ((com.quavato.soundtrckr.midlet.MainScreen) field("mainScreen")).getDisplay();
	}

	/** Runs on the UI thread and waits for it. */
	public static void ui(Runnable r) {
		display().syncExec(r);
	}

	/** Runs on the UI thread without waiting (for handlers that open a modal dialog). */
	public static void uiAsync(Runnable r) {
		display().asyncExec(r);
	}

	/** A tap as the phone gives it: mouse down, then mouse up, on the UI thread. */
	public static void tap(final Control c) {
		ui(new Runnable() {
			public void run() {
				Event e = new Event();
				e.button = 1;
				c.notifyListeners(SWT.MouseDown, e);
				c.notifyListeners(SWT.MouseUp, e);
			}
		});
	}

	/** The control of a screen's ImageButton field. */
	public static Control button(Object screen, String name) {
		return ((ImageButton) field(screen, name)).getImageButton();
	}

	/** Taps a screen's ImageButton field. */
	public static void tap(Object screen, String name) {
		tap(button(screen, name));
	}

	/** A tap on a row of a ListBox (it selects rows on mouse down), on the UI thread. */
	public static void tapRow(final Object list, final int row) {
		ui(new Runnable() {
			public void run() {
				Event e = new Event();
				e.button = 1;
				int height = ((Integer) field(list, "rowHeight")).intValue();
				// Aims at the middle of the row: rowHeight 40 and row 2 give y = 100.
				e.y = row * height + height / 2;
				((Control) list).notifyListeners(SWT.MouseDown, e);
			}
		});
	}

	/** Whether the shell of a screen is shown, read on the UI thread. */
	public static boolean visible(final Object screen) {
		final boolean[] visible = new boolean[1];
		ui(new Runnable() {
			public void run() {
				visible[0] = ((Shell) field(screen, "shell")).isVisible();
			}
		});
		return visible[0];
	}

	/** Waits until the condition holds; fails after millis. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// Checks every 100 ms; an exception from the condition ends the wait at once, unlike
		// uiWaitFor.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits for a condition read on the UI thread; an exception counts as not yet. */
	public static void uiWaitFor(final Callable<Boolean> condition, long millis) throws Exception {
		final boolean[] met = new boolean[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ui(new Runnable() {
					public void run() {
						try {
							met[0] = condition.call().booleanValue();
						} catch (Exception e) {
							met[0] = false;
						}
					}
				});
				return met[0];
			}
		}, millis);
	}

	/** Waits until the vector holds more than size elements. */
	public static void waitForMore(final Vector v, final int size) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.size() > size;
			}
		}, 10000);
	}

	/** Taps c without waiting, then waits for the stand-in modal dialog (TimedMessageBox, QueryDialog) it opens. */
	public static Shell tapForDialog(Control c) throws Exception {
		// The tap does not wait because the handler blocks in the dialog's own loop, and a waiting
		// tap would never return.
		tapLater(c);
		return dialog();
	}

	/** Taps c without waiting (for handlers that open a dialog with its own event loop). */
	public static void tapLater(final Control c) {
		uiAsync(new Runnable() {
			public void run() {
				tap(c);
			}
		});
	}

	/** Waits for an open stand-in modal dialog (TimedMessageBox, QueryDialog) and returns its shell. */
	public static Shell dialog() throws Exception {
		final Shell[] found = new Shell[1];
		uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				Shell[] shells = display().getShells();
				for (int i = 0; i < shells.length; i++)
					if (shells[i].isVisible() && (shells[i].getStyle() & SWT.APPLICATION_MODAL) != 0)
						found[0] = shells[i];
				return found[0] != null;
			}
		}, 10000);
		return found[0];
	}

	/** Taps c without waiting, then presses the button with this text in the dialog (with its own event loop) it opens. */
	public static void tapAndPress(Control c, String text) throws Exception {
		tapLater(c);
		press(text);
	}

	/** Selects the button with this text once a shown shell has it, without waiting for its handler. */
	public static void press(String text) throws Exception {
		final Control button = await(text);
		uiAsync(new Runnable() {
			public void run() {
				button.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Waits until a shown shell has a button or label with this text, and returns it. */
	public static Control await(final String text) throws Exception {
		final Control[] found = new Control[1];
		uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				Shell[] shells = display().getShells();
				// Stops at the first shown shell that has a match.
				for (int i = 0; i < shells.length && found[0] == null; i++)
					if (shells[i].isVisible())
						found[0] = find(shells[i], text);
				return found[0] != null;
			}
		}, 10000);
		return found[0];
	}

	/** The button or label with this text in c or its children (the text field for null), or null; on the UI thread. */
	public static Control find(Composite c, String text) {
		Control[] children = c.getChildren();
		for (int i = 0; i < children.length; i++) {
			// && binds before ||, so a child matches as a Button or as a Label with this text.
			if (text == null ? children[i] instanceof Text
					: children[i] instanceof Button && text.equals(((Button) children[i]).getText())
							|| children[i] instanceof Label && text.equals(((Label) children[i]).getText()))
				return children[i];
			// Searches depth first, so a match in an earlier child's subtree wins over a later
			// sibling.
			Control found = children[i] instanceof Composite ? find((Composite) children[i], text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits for the player's current slot to hold a started player other than old, and returns it. */
	public static Player playing(final SPlayer p, final Player old) throws Exception {
		final Player[] current = new Player[1];
		waitFor(() -> {
			Player[] players = (Player[]) field(p, "players");
			// The current index is reread each poll, since the player may move to another slot.
			current[0] = players[((Integer) field(p, "currentIndex")).intValue()];
			return current[0] != null && current[0] != old && current[0].getState() == Player.STARTED;
		}, 20000);
		return current[0];
	}

	/** The title and label texts of a dialog, then closes it. */
	public static String closeDialog(final Shell dialog) {
		final StringBuffer text = new StringBuffer();
		ui(new Runnable() {
			public void run() {
				text.append(dialog.getText());
				Control[] children = dialog.getChildren();
				for (int i = 0; i < children.length; i++)
					if (children[i] instanceof Label)
						text.append(' ').append(((Label) children[i]).getText());
				// The texts are read before close(), after which the shell may be disposed.
				dialog.close();
			}
		});
		return text.toString();
	}
}
