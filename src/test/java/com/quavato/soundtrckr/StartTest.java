package com.quavato.soundtrckr;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** Job 1: the MIDlet started through MicroEmulator, with no stored credentials, shows the login screen. */
public class StartTest {
	@Test
	public void startShowsLoginScreenWithoutStoredCredentials() throws Exception {
		App.start();
		final Object login = App.field("login");
		assertTrue(login != null);
		final boolean[] visible = new boolean[1];
		App.ui(new Runnable() {
			public void run() {
				visible[0] = ((Shell) App.field(login, "shell")).isVisible();
			}
		});
		assertTrue(visible[0]);
	}
}
