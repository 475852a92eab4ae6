package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import backend.BackendServer;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.RMSFacade;

/**
 * Job 12: from the settings screen, feedback mails the host, About shows the JAD version, the
 * share-location toggle is stored and read back, edit profile and a camera photo reach the server,
 * and log out clears the stored credentials (its exit is left out: it would end the program).
 */
public class SettingsTest {
	@Test
	public void settingsMailAboutToggleProfilePhotoAndLogout() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		final Vector urls = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				urls.addElement(text);
			}
		});
		App.ui(new Runnable() {
			public void run() {
				UIController.showSettings((com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI) App.field("stations"));
			}
		});
		Object settings = App.field("settings");
		tap(settings, "feedback"); // the host hands the request to its own thread, which logs it
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return urls.toString().indexOf("URL: mailto:feedback@radioapp.example?subject=Feedback") > 0;
			}
		}, 5000);
		tap(settings, "about");
		await("Version:1.0.0");

		tap(settings, "sharing");
		Object appSettings = App.field("applicationSettings");
		for (int i = 0; i < 2; i++) { // each tap flips the flag and stores it; the start-up read gets it back
			boolean shown = ((Boolean) App.field(appSettings, "isReported")).booleanValue();
			tap(appSettings, "location");
			UIController.loadApplicationSettings();
			assertEquals(!shown, UIController.isReported());
		}

		tap(settings, "editProfile");
		final Object edit = App.field("editProfile");
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(edit, "lastName")).setText("Walkerton");
			}
		});
		tap(edit, "update");
		final BackendServer.Account alice = (BackendServer.Account) App.server.accounts.elementAt(0);
		assertEquals("Walkerton", alice.last);
		alice.last = "Walker";

		File camera = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:/Images/Camera");
		camera.mkdirs(); // the phone's camera folder, which start.sh makes
		long shot = System.currentTimeMillis() / 1000 * 1000;
		alice.photo = null;
		App.uiAsync(new Runnable() { // Upload opens a ConfirmBox, whose loop runs until it is answered
			public void run() {
				App.tap(((ImageButton) App.field(edit, "uploadPhoto")).getImageButton());
			}
		});
		press("New");
		press("Snap!");
		press("Use");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alice.photo != null && alice.photo[0] == (byte) 0x89;
			}
		}, 10000);
		File[] files = camera.listFiles();
		for (int i = 0; i < files.length; i++)
			if (files[i].lastModified() >= shot)
				files[i].delete();

		assertNotNull(RMSFacade.getLoginData());
		App.ui(new Runnable() { // what Sign out does before it exits the program
			public void run() {
				UIController.logoutUser();
			}
		});
		for (int i = 0; i < 6; i++) { // Logout leaves its closed stores in place, as the exit that follows ends the program
			Field f = RMSFacade.class.getDeclaredField(new String[] { "store", "locationStore", "stationStore",
					"applicationStore", "twitterStore", "facebookStore" }[i]);
			f.setAccessible(true);
			f.set(null, null);
		}
		assertNull(RMSFacade.getLoginData());
		UIController.setUser(null);
		App.loginAs("alice@example.com", "alice123");
	}

	private static void tap(Object screen, String button) {
		App.tap(((ImageButton) App.field(screen, button)).getImageButton());
	}

	/** Selects the button with this text once an open shell shows it. */
	private static void press(String text) throws Exception {
		final Control button = await(text);
		App.uiAsync(new Runnable() {
			public void run() {
				button.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Waits until an open shell shows a button or label with this text. */
	private static Control await(final String text) throws Exception {
		final Control[] found = new Control[1];
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				App.ui(new Runnable() {
					public void run() {
						Shell[] shells = App.display().getShells();
						for (int i = 0; i < shells.length && found[0] == null; i++)
							found[0] = find(shells[i], text);
					}
				});
				return found[0] != null;
			}
		}, 10000);
		return found[0];
	}

	private static Control find(Shell shell, String text) {
		if (shell.isDisposed() || !shell.isVisible())
			return null;
		Control[] children = shell.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Button && text.equals(((Button) children[i]).getText())
					|| children[i] instanceof Label && text.equals(((Label) children[i]).getText()))
				return children[i];
		}
		return null;
	}
}
