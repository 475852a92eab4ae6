package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import backend.BackendServer;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.settings.CameraUI;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

/**
 * From the settings screen, feedback mails the host, About shows the JAD version, the
 * share-location toggle is stored and read back, edit profile (its passwords hidden) and a camera photo reach the
 * server (an update without a network fails; a shot that cannot be saved offers nothing to use),
 * and log out clears the stored credentials and Facebook token and a new login is stored again
 * (its exit is left out: it would end the program).
 */
public class SettingsTest {
	@Test
	public void settingsMailAboutToggleProfilePhotoAndLogout() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		App.ui(new Runnable() {
			public void run() {
				UIController.showSettings((com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI) App.field("stations"));
			}
		});
		Object settings = App.field("settings");
		// Polled because the host logs the request on its own thread after the tap returns.
		App.tap(settings, "feedback"); // the host hands the request to its own thread, which logs it
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return App.requestedUrls.toString().indexOf("mailto:feedback@radioapp.example?subject=Feedback") > 0;
			}
		}, 5000);
		App.tap(settings, "about");
		App.await("Version:1.0.0");

		App.tap(settings, "sharing");
		Object appSettings = App.field("applicationSettings");
		// Two passes check both directions and leave the flag where it started.
		for (int i = 0; i < 2; i++) { // each tap flips the flag and stores it; the start-up read gets it back
			boolean shown = ((Boolean) App.field(appSettings, "isReported")).booleanValue();
			App.tap(appSettings, "location");
			UIController.loadApplicationSettings();
			assertEquals(!shown, UIController.isReported());
		}

		App.tap(settings, "editProfile");
		final Object edit = App.field("editProfile");
		assertTrue(App.masked(edit, "password") && App.masked(edit, "verifyPassword"));
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(edit, "lastName")).setText("Walkerton");
			}
		});
		App.tap(edit, "update");
		final BackendServer.Account alice = (BackendServer.Account) App.server.accounts.elementAt(0);
		assertEquals("Walkerton", alice.last);
		// Restores the last name for later tests.
		alice.last = "Walker";
		// The private connection is replaced by reflection with one that always throws, so the
		// update must return false.
		SoundtrckrDAO offline = new SoundtrckrDAO(); // its requests fail as they do without a network
		Field connection = SoundtrckrDAO.class.getDeclaredField("sConnection");
		connection.setAccessible(true);
		connection.set(offline, new SoundtrckrConnection() {
			public String getViaHttpConnection(String url, boolean session) throws IOException {
				throw new IOException("no network");
			}
		});
		assertFalse(offline.updateAccount(UIController.getUser()));

		File camera = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:/Images/Camera");
		camera.mkdirs(); // the phone's camera folder, which start.sh makes
		// Rounded down to whole seconds, e.g. 1700000000123 becomes 1700000000000, so a shot whose
		// file time has second resolution still counts as new.
		long shot = System.currentTimeMillis() / 1000 * 1000;
		alice.photo = null;
		// Upload opens a ConfirmBox, whose loop runs until it is answered
		App.tapAndPress(App.button(edit, "uploadPhoto"), "New");
		// a shot whose file name is taken (by an earlier shot) is not saved, so there is nothing to use yet
		Field counter = CameraUI.class.getDeclaredField("counter");
		counter.setAccessible(true);
		Calendar now = Calendar.getInstance();
		Vector taken = new Vector();
		// One file per second of the minute, so whichever second the shot is taken its name is
		// already used; MONTH counts from 0.
		for (int second = 0; second < 60; second++) {
			File f = new File(camera, "Soundtrckr_Profile_soundtrckr_profile_" + now.get(Calendar.MONTH)
					+ now.get(Calendar.DAY_OF_MONTH) + second + counter.get(null) + ".png");
			if (f.createNewFile())
				taken.addElement(f);
		}
		try {
			final Control snap = App.await("Snap!");
			App.press("Snap!");
			final String[] label = new String[1];
			App.ui(() -> label[0] = ((Button) snap).getText()); // once the press is handled
			// The button still reads "Snap!": no shot was saved, so no Use is offered.
			assertEquals("Snap!", label[0]);
		} finally {
			for (int i = 0; i < taken.size(); i++)
				((File) taken.elementAt(i)).delete();
		}
		App.press("Snap!");
		App.press("Use");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alice.photo != null && alice.photo[0] == (byte) 0x89;
			}
		}, 10000);
		File[] files = camera.listFiles();
		// Deletes only the shots made by this run.
		for (int i = 0; i < files.length; i++)
			if (files[i].lastModified() >= shot)
				files[i].delete();

		assertNotNull(RMSFacade.getLoginData());
		FacebookFacade.setToken("expired"); // a Facebook token whose logout the server refuses
		App.ui(new Runnable() { // what Sign out does before it exits the program
			public void run() {
				UIController.logoutUser();
			}
		});
		// Cleared even though the server refused the Facebook logout.
		assertNull(RMSFacade.getLoginData());
		assertNull(RMSFacade.getFacebookToken()); // forgotten with the rest
		// Resets the token and the user so the next login starts fresh.
		FacebookFacade.token = null;
		UIController.setUser(null);
		App.loginAs("alice@example.com", "alice123");
		assertEquals("alice@example.com", RMSFacade.getLoginData().getEmail()); // a login after a log out is stored
	}
}
