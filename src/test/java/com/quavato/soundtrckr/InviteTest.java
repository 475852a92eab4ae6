package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import backend.BackendServer;
import backend.SocialStandIn;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.PeopleUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.settings.TwitterInviteUI;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

/** Invite and follow, from Settings > Invite (SettingsInviteUI). */
public class InviteTest {
	@Test
	public void addressBookFollowFollowsAContactTheServerMatched() throws Exception {
		// The id is removed first, so the follow tap itself must add it back.
		follows().removeElement(new Integer(4));
		// The friends array before the tap, so shown waits for a newly loaded one rather than a
		// stale screen.
		Object old = friends("addressBookFollow");
		App.tap(inviteScreen(), "addressBook");
		Object screen = shown("addressBookFollow", "model", old, 0, "Dave Kim");
		App.tapRow(App.field(screen, "list"), 0);
		App.tap(screen, "follow");
		assertTrue(follows().contains(new Integer(4)));
	}

	@Test
	public void addressBookInviteMailsTheChosenContact() throws Exception {
		App.tap(inviteScreen(), "addressBook");
		Object old = friends("addressBookInvite");
		// Leaving the follow screen with back leads on to the invite screen.
		App.tap(App.field("addressBookFollow"), "back");
		Object screen = shown("addressBookInvite", "model", old, 2, "Erin Stone");
		App.tapRow(App.field(screen, "list"), 2);
		int n = App.requestedUrls.size();
		App.tap(screen, "invite");
		assertTrue(mailed(n, "erin@example.net"));
	}

	/** A row of the filtered follow list follows its own contact, and the list stays filtered; the same for invite. */
	@Test
	public void addressBookFilteredRowsFollowAndInviteTheirOwnContact() throws Exception {
		follows().removeElement(new Integer(2));
		follows().removeElement(new Integer(4));
		Object old = friends("addressBookFollow");
		App.tap(inviteScreen(), "addressBook");
		Object follow = shown("addressBookFollow", "model", old, 1, "Bob Stone");
		type(follow, "sInput", "bob");
		// Row 0 of the filtered list is the filtered contact, not row 0 of the full model. The
		// rows check then shows the list stayed filtered.
		App.tapRow(App.field(follow, "list"), 0);
		assertEquals("[Bob Stone]", rows(follow));
		old = friends("addressBookInvite");
		App.tap(follow, "follow"); // then shows the invite screen
		assertTrue(follows().contains(new Integer(2)));
		// Id 4 stays unfollowed, which shows the follow went only to the filtered row's contact.
		assertFalse(follows().contains(new Integer(4)));
		Object invite = shown("addressBookInvite", "model", old, 3, "Frank Wood");
		type(invite, "sInput", "wood");
		App.tapRow(App.field(invite, "list"), 0);
		int n = App.requestedUrls.size();
		App.tap(invite, "invite");
		assertTrue(mailed(n, "frank@example.org"));
	}

	@Test
	public void webmailOfEachProviderFollowsMembersAndInvitesOthers() throws Exception {
		// Each entry holds the provider's button field, the label on its login screen, the mailbox
		// password, the member's account id, the name on the follow list's first row, and the
		// address on the invite list's first row.
		String[][] boxes = { { "gmail", "Gmail", "gmail123", "2", "Bob Stone", "erin@example.net" },
				{ "yahoo", "Yahoo", "yahoo123", "4", "Dave Kim", "erin@example.net" },
				{ "hotmail", "Hotmail", "hotmail123", "3", "Carol Diaz", "frank@example.org" },
				{ "aol", "AOL", "aol123", "4", "Dave Kim", "frank.wood@example.org" } };
		App.loginAs("alice@example.com", "alice123");
		// the URLs of the app's requests, noted on their way to the real connection
		final Vector urls = new Vector();
		// The DAO's connection is swapped by reflection for one that records each URL and passes
		// the call on to the real connection.
		Field field = SoundtrckrDAO.class.getDeclaredField("sConnection");
		field.setAccessible(true);
		final SoundtrckrConnection real = (SoundtrckrConnection) field.get(UIController.getSoundtrckrDAO());
		field.set(UIController.getSoundtrckrDAO(), new SoundtrckrConnection() {
			public String getViaHttpConnection(String url, boolean session) throws IOException {
				urls.addElement(url);
				return real.getViaHttpConnection(url, session);
			}

			public String postViaHttpConnection(String url, Hashtable params) throws IOException {
				urls.addElement(url);
				return real.postViaHttpConnection(url, params);
			}
		});
		for (int i = 0; i < boxes.length; i++) {
			final String[] box = boxes[i];
			Integer member = new Integer(box[3]);
			follows().removeElement(member);
			Object oldFollow = friends("webMailFollow"), oldInvite = friends("webMailInvite");
			webmail(box[0], box[1], box[2]);
			Object follow = shown("webMailFollow", "listItems", oldFollow, 0, box[4]);
			// The check runs over every URL recorded so far, across all providers logged in up to
			// this one.
			assertTrue(box[0], urls.toString().indexOf(box[2]) < 0); // the mail password is in no URL
			App.tapRow(App.field(follow, "listBox"), 0);
			App.tap(follow, "followButton");
			assertTrue(box[0], follows().contains(member));
			Object invite = shown("webMailInvite", "listItems", oldInvite, 0, box[5]);
			App.tapRow(App.field(invite, "friendList"), 0);
			int n = App.requestedUrls.size();
			App.tap(invite, "inviteButton");
			assertTrue(box[0], mailed(n, box[5]));
		}
		// The real connection is put back so later tests do not record into this vector.
		field.set(UIController.getSoundtrckrDAO(), real);
	}

	@Test
	public void webmailFollowsAndInvitesTheRowPickedFromAFilteredList() throws Exception {
		follows().removeElement(new Integer(3));
		Object oldFollow = friends("webMailFollow"), oldInvite = friends("webMailInvite");
		webmail("gmail", "Gmail", "gmail123");
		Object follow = shown("webMailFollow", "listItems", oldFollow, 1, "Carol Diaz");
		type(follow, "searchText", "carol");
		App.tapRow(App.field(follow, "listBox"), 0);
		App.tap(follow, "followButton");
		assertTrue(follows().contains(new Integer(3)));
		Object invite = shown("webMailInvite", "listItems", oldInvite, 1, "frank@example.org");
		type(invite, "searchText", "frank");
		App.tapRow(App.field(invite, "friendList"), 0);
		int n = App.requestedUrls.size();
		App.tap(invite, "inviteButton");
		assertTrue(mailed(n, "frank@example.org"));
	}

	@Test
	public void webmailWithAWrongPasswordEndsTheWaitAndStillSearches() throws Exception {
		// Called only for its login.
		follows();
		webmail("gmail", "Gmail", "wrong");
		final Object follow = App.field("webMailFollow");
		type(follow, "searchText", "bob"); // nothing listed yet on a new screen
		App.uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A failed login must still hide the progress tip. The search typed before any row
				// is listed must not keep it showing.
				return !((Shell) App.field(App.field(follow, "progressTip"), "tip")).isVisible();
			}
		}, 10000);
	}

	@Test
	public void suggestedFriendsFollowsTheRowPickedFromAFilteredList() throws Exception {
		follows().removeElement(new Integer(2));
		follows().removeElement(new Integer(4));
		App.ui(new Runnable() {
			public void run() {
				UIController.SuggestedFriends();
			}
		});
		final Object people = App.field("people");
		// The filter is typed before the friends are set, so setFriends must apply it to the rows
		// it builds.
		type(people, "searchText", "dave"); // before the friends are set
		((PeopleUI) people).setFriends(UIController.getSoundtrckrDAO().getSuggestedFriends()); // Bob Stone, Dave Kim
		App.uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				Object[] rows = (Object[]) App.field(App.field(people, "listBox"), "items");
				// The only row left is the one whose detail text matches the filter.
				return rows.length == 1 && "Dave Kim".equals(((ListBoxItem) rows[0]).getDetailText());
			}
		}, 10000);
		App.tapRow(App.field(people, "listBox"), 0);
		App.tap(people, "followButton");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return follows().contains(new Integer(4));
			}
		}, 10000);
		assertFalse(follows().contains(new Integer(2)));
		// Id 2 is restored because other tests expect this account to follow it.
		follows().addElement(new Integer(2)); // as the other tests expect
	}

	@Test
	public void twitterLogsInListsFriendsAndInvitesOne() throws Exception {
		Object settings = settings();
		User sam = new User();
		sam.setEmail(SocialStandIn.TWITTER_NAME);
		sam.setPassword(SocialStandIn.TWITTER_PASSWORD);
		// Logging in first means the login screen opens connected. The first connect tap therefore
		// disconnects.
		TwitterConnection.LogIn(sam);
		App.tap(settings, "editTwitter");
		final Object login = App.field("twitterLogin");
		assertTrue(App.masked(login, "password"));
		App.tap(login, "connect"); // disconnects
		assertFalse(TwitterConnection.isConnected());
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(login, "username")).setText(SocialStandIn.TWITTER_NAME);
				((Text) App.field(login, "password")).setText(SocialStandIn.TWITTER_PASSWORD);
			}
		});
		App.tap(login, "connect");
		// A successful connect stores the Twitter name in RMS.
		assertEquals(SocialStandIn.TWITTER_NAME, RMSFacade.getTwitterData().getEmail());
		Object sent = invite("twitterInvite", "twitter", 1, "Taylor Quinn", SocialStandIn.of(App.server).directMessages);
		assertEquals("tquinn", ((SocialStandIn.DirectMessage) sent).recipient);
	}

	/**
	 * With 31 Twitter friends the list has 30 rows. The search matches names, typed in before a first opening's friends
	 * load or while the rows are built, and keeps to its rows as they come; a filtered row invites its own friend.
	 */
	@Test
	public void twitterSearchKeepsToTheNamesTypedAndInvitesTheFriendShown() throws Exception {
		User sam = new User();
		sam.setEmail(SocialStandIn.TWITTER_NAME);
		sam.setPassword(SocialStandIn.TWITTER_PASSWORD);
		Object settingsInvite = inviteScreen();
		assertTrue(TwitterConnection.LogIn(sam));
		Vector following = (Vector) App.field(((Hashtable) App.field(SocialStandIn.of(App.server), "twitterUsers"))
				.get(new Integer(SocialStandIn.TWITTER_ID)), "following");
		int size = following.size();
		while (following.size() < 31)
			following.addElement(following.elementAt(0));
		try {
			App.ui(new Runnable() {
				public void run() {
					// A first screen closes with a search typed before its friends load. The next
					// screen must still apply its own search.
					TwitterInviteUI first = new TwitterInviteUI((SoundtrckrMidlet) App.field("midlet"));
					first.initialize();
					type(first, "sInput", "quinn");
					first.close();
				}
			});
			Object screen = typeWhileFilling(settingsInvite, "twitterInvite", "twitter", "quinn");
			waitForRows(screen, "[Taylor Quinn]");
			type(screen, "sInput", "");
			// With 31 friends, a blank search lists 30 rows. No "null" in the rows means every row
			// is built.
			App.waitFor(() -> rows(screen).split(",").length == 30 && rows(screen).indexOf("null") < 0, 20000);
			type(screen, "sInput", "quinn");
			App.tapRow(App.field(screen, "list"), 0);
			Vector sent = SocialStandIn.of(App.server).directMessages;
			int n = sent.size();
			App.tapAndPress(App.button(screen, "invite"), "OK");
			App.waitForMore(sent, n);
			assertEquals("tquinn", ((SocialStandIn.DirectMessage) sent.lastElement()).recipient);
		} finally {
			following.setSize(size);
		}
	}

	/** The Facebook search, typed in while the rows are built, keeps to its rows; a blank search lists every friend. */
	@Test
	public void facebookSearchTypedWhileTheListFillsInvitesTheFriendShown() throws Exception {
		Object settingsInvite = inviteScreen();
		SocialStandIn social = SocialStandIn.of(App.server);
		social.facebookTokens.put("test-token", SocialStandIn.FACEBOOK_ID);
		FacebookFacade.setToken("test-token");
		try {
			Object screen = typeWhileFilling(settingsInvite, "facebookInvite", "facebook", "jordan");
			waitForRows(screen, "[Jordan Lee]");
			// A single space counts as a blank search, so every friend is listed.
			type(screen, "sInput", " ");
			waitForRows(screen, "[Alex Rivera, Jordan Lee, Casey Morgan]");
			App.tapRow(App.field(screen, "list"), 1);
			int n = social.wallPosts.size();
			App.tapAndPress(App.button(screen, "invite"), "OK");
			App.waitForMore(social.wallPosts, n);
			assertEquals("1003", ((SocialStandIn.WallPost) social.wallPosts.lastElement()).wallId);
		} finally {
			FacebookFacade.logOut();
		}
	}

	@Test
	public void facebookLogsInThroughTheLoginPageAndInvitesAFriend() throws Exception {
		Object settings = settings();
		FacebookFacade.logOut();
		App.tap(settings, "editFB");
		final Object login = App.field("facebookLogin");
		App.uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				// execute returns false until the page's script can run. The condition retries
				// until the fields are filled and the form is submitted.
				return ((Browser) App.field(login, "loginPage")).execute("document.getElementById('email').value='"
						+ SocialStandIn.FACEBOOK_EMAIL + "';document.getElementById('pass').value='"
						+ SocialStandIn.FACEBOOK_PASSWORD + "';document.getElementById('login').click();");
			}
		}, 20000);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FacebookFacade.hasAccess() && !App.visible(login);
			}
		}, 20000);
		// The token obtained through the page must also be stored in RMS.
		assertEquals(FacebookFacade.token, RMSFacade.getFacebookToken());
		SocialStandIn.WallPost post = (SocialStandIn.WallPost) invite("facebookInvite", "facebook", 1, "Jordan Lee",
				SocialStandIn.of(App.server).wallPosts);
		assertEquals("1003", post.wallId);
		assertTrue(post.message.startsWith("Hi Jordan Lee,"));
	}

	/** Opens Settings > Invite > that webmail provider and logs in to alice's box there. */
	private static void webmail(String provider, final String label, final String password) throws Exception {
		App.tap(inviteScreen(), provider);
		final char[] echo = new char[1];
		App.ui(new Runnable() {
			public void run() { // the newest login screen of this provider, found by its text
				// Later shells overwrite earlier matches, so the last matching login screen is
				// used. Its first two children are the username and password fields, and the last
				// child submits.
				Shell[] shells = App.display().getShells();
				Control[] login = null;
				for (int s = 0; s < shells.length; s++) {
					Control[] c = shells[s].getChildren();
					if (c.length > 2 && c[2] instanceof Label && ((Label) c[2]).getText().equals(
							"Please enter your " + label + " username and password"))
						login = c;
				}
				((Text) login[0]).setText("alice");
				((Text) login[1]).setText(password);
				echo[0] = ((Text) login[1]).getEchoChar();
				App.tap(login[login.length - 1]);
			}
		});
		// A non-zero echo char means the password field hides what is typed.
		assertTrue(provider, echo[0] != 0); // the password was typed into a masked field
	}

	/** Alice's follows on the server (ids). */
	private static Vector follows() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		// The first account on the server is the one logged in above.
		return ((BackendServer.Account) App.server.accounts.elementAt(0)).following;
	}

	/** Alice's Settings screen, shown. */
	private static Object settings() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		App.ui(new Runnable() {
			public void run() {
				UIController.showSettings(null);
			}
		});
		return App.field("settings");
	}

	/** Settings > Invite friends. */
	private static Object inviteScreen() throws Exception {
		App.tap(settings(), "invite");
		return App.field("settingsInvite");
	}

	/** The friends array of the screen UIController keeps under that name, or null. */
	private static Object friends(String name) {
		return App.field(name) == null ? null : App.field(App.field(name), "friends");
	}

	/** Waits until the screen lists new friends, with that name at that row, and returns it. */
	private static Object shown(final String name, final String model, final Object old, final int row, final String text)
			throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Object s = App.field(name);
				// Compared by identity, so only an array loaded after the tap passes.
				if (s == null || friends(name) == null || friends(name) == old)
					return Boolean.FALSE;
				ListBoxItem[] items = (ListBoxItem[]) App.field(s, model);
				return items != null && items.length > row && items[row] != null && text.equals(items[row].getDetailText());
			}
		}, 20000);
		return App.field(name);
	}

	/** Types into the screen's search box (the Text field of that name), on the UI thread. */
	private static void type(final Object screen, final String field, final String text) {
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(screen, field)).setText(text);
			}
		});
	}

	/**
	 * Taps that button of Settings > Invite and, holding the UI thread until the new screen has its new model (no row
	 * built yet, as each is built in a UI task), types text into its search box; returns the screen.
	 */
	private static Object typeWhileFilling(final Object settingsInvite, final String name, final String button, final String text) {
		final Object old = App.field(name) == null ? null : App.field(App.field(name), "model");
		App.ui(new Runnable() {
			public void run() {
				App.tap(settingsInvite, button);
				Object screen = App.field(name);
				long end = System.currentTimeMillis() + 20000;
				// This busy-waits on the UI thread, bounded at 20 seconds. No row can be built
				// meanwhile, since each is built in a UI task held back here.
				while (App.field(screen, "model") == old && System.currentTimeMillis() < end)
					Thread.yield();
				type(screen, "sInput", text);
			}
		});
		return App.field(name);
	}

	/** The detail texts of the rows the screen's list shows. */
	private static String rows(Object screen) {
		ListBoxItem[] items = (ListBoxItem[]) App.field(App.field(screen, "list"), "items");
		Vector v = new Vector();
		for (int i = 0; i < items.length; i++)
			v.addElement(items[i] == null ? null : items[i].getDetailText());
		return v.toString();
	}

	/** Waits until the screen's list shows rows with these detail texts. */
	private static void waitForRows(final Object screen, final String texts) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts.equals(rows(screen));
			}
		}, 20000);
	}

	/** Opens that invite screen from Settings > Invite, invites the friend at row (confirmed OK), and returns what the service got. */
	private static Object invite(String name, String button, int row, String friend, Vector sent) throws Exception {
		Object old = friends(name);
		App.tap(inviteScreen(), button);
		Object screen = shown(name, "model", old, row, friend);
		App.tapRow(App.field(screen, "list"), row);
		int n = sent.size();
		App.tapAndPress(App.button(screen, "invite"), "OK"); // its handler asks in a ConfirmBox
		App.waitForMore(sent, n);
		return sent.lastElement();
	}

	/** Whether the host was asked, after the first n requests, to send a mail to that address alone (no earlier picks). */
	private static boolean mailed(int n, String address) throws Exception {
		App.waitForMore(App.requestedUrls, n);
		String mail = (String) App.requestedUrls.elementAt(n);
		// The text before '?' is trimmed and must equal one mailto address exactly. A mail that
		// also lists an earlier pick fails.
		return mail.substring(0, mail.indexOf('?')).trim().equals("mailto:" + address);
	}
}
