package com.quavato.soundtrckr;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import org.eclipse.swt.widgets.Text;

import backend.BackendServer;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import com.quavato.soundtrckr.midlet.ui.UIController;

/**
 * Test helper: starts the backend stand-in and the MIDlet through MicroEmulator, as start.sh does,
 * once per JVM, and reaches the running program's screens.
 */
public class App {
	public static BackendServer server;
	static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		server = BackendServer.start(0);
		String jad = new String(Files.readAllBytes(Paths.get("soundtrckr.jad")), StandardCharsets.UTF_8)
				.replace("127.0.0.1:8080", "127.0.0.1:" + server.getPort());
		File file = File.createTempFile("soundtrckr", ".jad");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write(jad);
		w.close();
		System.setProperty("stub.location", "37.778153,-122.407809");
		System.setProperty("stub.contacts", "stubs/contacts.txt");
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad",
				file.getPath(), "com.quavato.soundtrckr.midlet.SoundtrckrMidlet" });
		started = true;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return field("login") != null || field("stations") != null;
			}
		}, 30000);
	}

	/** Logs in through the login screen, as a person would, unless that user is already logged in. */
	public static void loginAs(final String email, final String password) throws Exception {
		start();
		User user = UIController.getUser();
		if (user != null && email.equals(user.getEmail()))
			return;
		UIController.setUser(null);
		ui(new Runnable() {
			public void run() {
				Object login = UIController.showLogin();
				((Text) field(login, "emailAddress")).setText(email);
				((Text) field(login, "password")).setText(password);
			}
		});
		tap(((ImageButton) field(field("login"), "signIn")).getImageButton());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UIController.getUser() != null && field("stations") != null;
			}
		}, 20000);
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

	public static Display display() {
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

	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Taps c without waiting, then waits for the stand-in modal dialog (TimedMessageBox, QueryDialog) it opens. */
	public static Shell tapForDialog(final Control c) throws Exception {
		uiAsync(new Runnable() {
			public void run() {
				tap(c);
			}
		});
		return dialog();
	}

	/** Waits for an open stand-in modal dialog (TimedMessageBox, QueryDialog) and returns its shell. */
	public static Shell dialog() throws Exception {
		final Shell[] found = new Shell[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ui(new Runnable() {
					public void run() {
						Shell[] shells = display().getShells();
						for (int i = 0; i < shells.length; i++)
							if (shells[i].isVisible() && (shells[i].getStyle() & SWT.APPLICATION_MODAL) != 0)
								found[0] = shells[i];
					}
				});
				return found[0] != null;
			}
		}, 10000);
		return found[0];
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
				dialog.close();
			}
		});
		return text.toString();
	}
}
