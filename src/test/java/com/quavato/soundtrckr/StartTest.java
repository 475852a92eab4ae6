package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet started through MicroEmulator, with no stored credentials, shows the login screen. */
public class StartTest {
	@Test
	public void startShowsLoginScreenWithoutStoredCredentials() throws Exception {
		App.start();
		assertEquals("login", App.firstScreen);
	}
}
