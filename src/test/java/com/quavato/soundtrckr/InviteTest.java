package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

/** Job 13 and issue 7: invite and follow, from Settings > Invite (SettingsInviteUI). */
public class InviteTest {
	@Test
	public void addressBookFollowFollowsAContactTheServerMatched() throws Exception {
		follows().removeElement(new Integer(4));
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
		App.tap(App.field("addressBookFollow"), "back");
		Object screen = shown("addressBookInvite", "model", old, 2, "Erin Stone");
		App.tapRow(App.field(screen, "list"), 2);
		int n = App.requestedUrls.size();
		App.tap(screen, "invite");
		assertTrue(mailed(n, "erin@example.net"));
	}

	@Test
	public void webmailOfEachProviderFollowsMembersAndInvitesOthers() throws Exception {
		String[][] boxes = { { "gmail", "Gmail", "gmail123", "2", "Bob Stone", "erin@example.net" },
				{ "yahoo", "Yahoo", "yahoo123", "4", "Dave Kim", "erin@example.net" },
				{ "hotmail", "Hotmail", "hotmail123", "3", "Carol Diaz", "frank@example.org" },
				{ "aol", "AOL", "aol123", "4", "Dave Kim", "frank.wood@example.org" } };
		for (int i = 0; i < boxes.length; i++) {
			final String[] box = boxes[i];
			Integer member = new Integer(box[3]);
			follows().removeElement(member);
			Object oldFollow = friends("webMailFollow"), oldInvite = friends("webMailInvite");
			App.tap(inviteScreen(), box[0]);
			final char[] echo = new char[1];
			App.ui(new Runnable() {
				public void run() { // the login screen of this provider, found by its text
					Shell[] shells = App.display().getShells();
					for (int s = 0; s < shells.length; s++) {
						Control[] c = shells[s].getChildren();
						if (c.length > 2 && c[2] instanceof Label && ((Label) c[2]).getText().equals(
								"Please enter your " + box[1] + " username and password")) {
							((Text) c[0]).setText("alice");
							((Text) c[1]).setText(box[2]);
							echo[0] = ((Text) c[1]).getEchoChar();
							App.tap(c[c.length - 1]);
						}
					}
				}
			});
			assertTrue(box[0], echo[0] != 0); // the password was typed into a masked field
			Object follow = shown("webMailFollow", "listItems", oldFollow, 0, box[4]);
			App.tapRow(App.field(follow, "listBox"), 0);
			App.tap(follow, "followButton");
			assertTrue(box[0], follows().contains(member));
			Object invite = shown("webMailInvite", "listItems", oldInvite, 0, box[5]);
			App.tapRow(App.field(invite, "friendList"), 0);
			int n = App.requestedUrls.size();
			App.tap(invite, "inviteButton");
			assertTrue(box[0], mailed(n, box[5]));
		}
	}

	@Test
	public void twitterLogsInListsFriendsAndInvitesOne() throws Exception {
		Object settings = settings();
		User sam = new User();
		sam.setEmail(SocialStandIn.TWITTER_NAME);
		sam.setPassword(SocialStandIn.TWITTER_PASSWORD);
		TwitterConnection.LogIn(sam);
		App.tap(settings, "editTwitter");
		final Object login = App.field("twitterLogin");
		App.tap(login, "connect"); // disconnects
		assertFalse(TwitterConnection.isConnected());
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(login, "username")).setText(SocialStandIn.TWITTER_NAME);
				((Text) App.field(login, "password")).setText(SocialStandIn.TWITTER_PASSWORD);
			}
		});
		App.tap(login, "connect");
		assertEquals(SocialStandIn.TWITTER_NAME, RMSFacade.getTwitterData().getEmail());
		Object sent = invite("twitterInvite", "twitter", 1, "Taylor Quinn", SocialStandIn.of(App.server).directMessages);
		assertEquals("tquinn", ((SocialStandIn.DirectMessage) sent).recipient);
	}

	@Test
	public void facebookLogsInThroughTheLoginPageAndInvitesAFriend() throws Exception {
		Object settings = settings();
		FacebookFacade.logOut();
		App.tap(settings, "editFB");
		final Object login = App.field("facebookLogin");
		App.uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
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
		assertEquals(FacebookFacade.token, RMSFacade.getFacebookToken());
		SocialStandIn.WallPost post = (SocialStandIn.WallPost) invite("facebookInvite", "facebook", 1, "Jordan Lee",
				SocialStandIn.of(App.server).wallPosts);
		assertEquals("1003", post.wallId);
		assertTrue(post.message.startsWith("Hi Jordan Lee,"));
	}

	/** Alice's follows on the server (ids). */
	private static Vector follows() throws Exception {
		App.loginAs("alice@example.com", "alice123");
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
				if (s == null || friends(name) == null || friends(name) == old)
					return Boolean.FALSE;
				ListBoxItem[] items = (ListBoxItem[]) App.field(s, model);
				return items != null && items.length > row && items[row] != null && text.equals(items[row].getDetailText());
			}
		}, 20000);
		return App.field(name);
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
		return mail.substring(0, mail.indexOf('?')).trim().equals("mailto:" + address);
	}
}
