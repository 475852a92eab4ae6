package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import backend.BackendServer;
import backend.SocialStandIn;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

/** Friends and a person, and sharing a station. */
public class FriendsShareTest {
	/**
	 * These are backend account ids. account(id) matches them against Account.id, not a list
	 * position.
	 */
	static final int BOB = 2, DAVE = 4;

	/**
	 * From the player: Bob's following, and back to the player; his followers, filtered to Dave; Dave's page:
	 * stations (with him as their owner), recent artists, follow and unfollow.
	 */
	@Test
	public void friendsListsAndPersonFollowAndUnfollow() throws Exception {
		App.loginAs("bob@example.com", "bob123");
		Object player = play(stationOf(DAVE));
		final Object friends = openFriends(player);
		App.tap(friends, "player");
		assertTrue(App.visible(player));
		// The second opening must show a new model. openFriends compares models by identity, so
		// the list left from the first opening cannot pass.
		openFriends(player);
		App.tap(friends, "followers");
		waitForRows(friends, "modelFollowers", "[Alice Walker, Dave Kim]");
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(friends, "input")).setText("dav");
			}
		});
		// The lowercase filter text matches a name that starts with a capital.
		waitForRows(App.field(friends, "list"), "items", "[Dave Kim]");
		App.tapRow(App.field(friends, "list"), 0);
		Object person = App.field("personalDetails");
		assertEquals("Dave Kim", ((Friend) App.field(person, "user")).getName());
		waitForRows(person, "model", "[Night Owls]");
		assertEquals("Dave Kim", ((Station[]) App.field(person, "stations"))[0].getOwner().getName()); // as the player gets it
		assertEquals("Recent Stations:Night Owls,", text((Label) App.field(person, "recent")));
		Control follow = App.button(person, "follow");
		App.tap(follow);
		// The follow is checked right after the tap. The unfollow is waited for, for up to 5
		// seconds.
		assertTrue(account(BOB).following.contains(new Integer(DAVE)));
		App.tap(follow);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !account(BOB).following.contains(new Integer(DAVE));
			}
		}, 5000);
	}

	/** Typing in the search box of a tab that lists no one (Dave's followers, once Alice stops following him) filters nothing. */
	@Test
	public void searchInATabThatListsNoOne() throws Exception {
		App.loginAs("dave@example.com", "dave123");
		// Every account's follow of DAVE is cleared, so the followers tab holds exactly the one
		// follower added next.
		for (int i = 0; i < App.server.accounts.size(); i++)
			((BackendServer.Account) App.server.accounts.elementAt(i)).following.removeElement(new Integer(DAVE));
		account(1).following.addElement(new Integer(DAVE));
		App.ui(new Runnable() {
			public void run() {
				UIController.showMyFriends(null);
			}
		});
		final Object friends = App.field("myFriends");
		showTab(friends, "followers");
		waitForRows(friends, "modelFollowers", "[Alice Walker]");
		account(1).following.removeElement(new Integer(DAVE));
		// Switching away and back reloads the followers tab, which is now empty on the server.
		showTab(friends, "following");
		showTab(friends, "followers");
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(friends, "input")).setText("a");
			}
		});
		// The filtered list of an empty tab holds one null row, which Vector.toString renders as
		// "[null]".
		waitForRows(App.field(friends, "list"), "items", "[null]");
	}

	/** From the player's share control: by e-mail, on Twitter, on Facebook, and to a followed friend. */
	@Test
	public void shareStationFromPlayer() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		Vector mails = App.requestedUrls;
		User twitter = new User();
		twitter.setEmail(SocialStandIn.TWITTER_NAME);
		twitter.setPassword(SocialStandIn.TWITTER_PASSWORD);
		// Sharing on Twitter needs a logged-in connection. A failed login stops the test here.
		assertTrue(TwitterConnection.LogIn(twitter));
		SocialStandIn social = SocialStandIn.of(App.server);
		int tweets = social.tweets.size(), posts = social.wallPosts.size();
		social.facebookTokens.put("test-token", SocialStandIn.FACEBOOK_ID);
		FacebookFacade.setToken("test-token");
		try {
			Station station = stationOf(BOB);
			Object player = play(station);
			Control share = App.button(player, "arrowButton");

			// The count is taken before the tap, so waitForMore waits for this share's mail only.
			int requests = mails.size();
			App.tapAndPress(share, "Share by Email");
			App.waitForMore(mails, requests);
			// A short link's id is its index in shortLinks. For example, with 3 links stored, the
			// mail must hold ".../s/2 ".
			String link = "http://127.0.0.1:" + App.server.getPort() + "/s/" + (App.server.shortLinks.size() - 1);
			// The trailing space in the search keeps "/s/2" from matching "/s/21". A result above
			// 0 means the link is not at the start of the request.
			assertTrue((String) mails.lastElement(), ((String) mails.lastElement()).indexOf(link + " ") > 0);
			assertTrue(((String) App.server.shortLinks.lastElement()).endsWith("id=" + station.getStationId()));

			App.tapAndPress(share, "Share on Twitter");
			App.press("OK");
			App.waitForMore(social.tweets, tweets);
			assertTrue(social.tweets.lastElement().toString().endsWith("station-ext-ref?id=" + station.getStationId()));

			App.tapAndPress(share, "Share on Facebook");
			App.press("OK");
			App.waitForMore(social.wallPosts, posts);
			assertTrue(((SocialStandIn.WallPost) social.wallPosts.lastElement()).link.endsWith("id=" + station.getStationId()));

			App.tapAndPress(share, "Share on Soundtracker");
			shareWith("Carol Diaz", station);
		} finally {
			// Both services are logged out in finally, so later tests start with neither
			// connected.
			TwitterConnection.LogOut();
			FacebookFacade.logOut();
		}
	}

	/** The share screen, opened again for another station, shares that station. */
	@Test
	public void shareScreenSharesTheStationItIsOpenedFor() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		final Station[] stations = { stationOf(BOB), stationOf(DAVE) };
		for (int i = 0; i < stations.length; i++) {
			final Station station = stations[i];
			App.ui(new Runnable() {
				public void run() {
					UIController.showShareUI(station);
				}
			});
			shareWith("Bob Stone", station);
		}
	}

	/** A friend picked on the share screen, which was then left for the player, is not shared with when it is opened again. */
	@Test
	public void shareScreenForgetsAPickLeftUnshared() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		final Station station = stationOf(BOB);
		for (int i = 0; i < 2; i++) {
			App.ui(new Runnable() {
				public void run() {
					UIController.showShareUI(station);
				}
			});
			// Only the first opening picks a friend and leaves for the player without sharing. The
			// second opening must share only the friend picked then.
			if (i == 0) {
				pick("Carol Diaz");
				App.tap(App.field("share"), "playerButton");
			}
		}
		shareWith("Bob Stone", station);
	}

	/** Starts the station in the player, as UIController.getPlayer does for a tapped station, and waits until it plays. */
	private static Object play(final Station station) throws Exception {
		App.ui(new Runnable() {
			public void run() {
				UIController.getPlayer(station);
			}
		});
		final Object player = App.field("player");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Boolean.TRUE.equals treats a null field as not started.
				return Boolean.TRUE.equals(App.field(player, "started"));
			}
		}, 20000);
		return player;
	}

	/** Taps the player's Friends button and waits for a new following list, whose tabs ignore taps until it is loaded. */
	private static Object openFriends(Object player) throws Exception {
		// This is the friends model before the tap, or null when no friends screen exists yet.
		final Object before = App.field("myFriends") == null ? null : App.field(App.field("myFriends"), "modelFriends");
		App.tap(player, "friendsButton");
		final Object friends = App.field("myFriends");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The model is compared by identity, so only a newly built model passes. A null
				// "updating" field does not count as done.
				return App.field(friends, "modelFriends") != before && Boolean.FALSE.equals(App.field(friends, "updating"));
			}
		}, 10000);
		waitForRows(friends, "modelFriends", "[Alice Walker]");
		return friends;
	}

	/** Waits for the friends screen's load to end, then taps that tab and waits for its load to end. */
	private static void showTab(Object friends, String tab) throws Exception {
		((Thread) App.field(friends, "createListThread")).join(10000);
		App.tap(friends, tab);
		((Thread) App.field(friends, "createListThread")).join(10000);
	}

	/** Picks the friend on the open share screen, taps Share, and checks the server recorded the share to that friend first. */
	private static void shareWith(String name, Station station) throws Exception {
		int before = App.server.shares.size();
		Friend friend = pick(name);
		App.tap(App.field("share"), "shareButton");
		App.waitForMore(App.server.shares, before);
		// The element at the old size is the first share recorded after the tap. A later share
		// cannot hide a wrong first one.
		BackendServer.Share s = (BackendServer.Share) App.server.shares.elementAt(before);
		assertEquals(friend.getId() + " " + station.getStationId(), s.toUserId + " " + s.stationId);
	}

	/** Waits for the open share screen's friends, fires a default selection with no row selected (it toggles nothing), taps the friend's row, and returns that friend. */
	private static Friend pick(String name) throws Exception {
		App.uiWaitFor(new Callable<Boolean>() {
			public Boolean call() {
				Object share = App.field("share");
				ListBoxItem[] items = share == null ? null : (ListBoxItem[]) App.field(App.field(share, "friendList"), "items");
				// The last row is built last, so a non-null last row means all rows exist.
				return share != null && ((Shell) App.field(share, "shell")).isVisible() && items.length > 0
						&& items[items.length - 1] != null;
			}
		}, 10000);
		Object share = App.field("share");
		int row = 0;
		Friend[] friends = (Friend[]) App.field(share, "friends");
		// The name must be among the friends. Otherwise the index runs past the array's end and
		// throws.
		while (!friends[row].getName().equals(name))
			row++;
		final Control list = (Control) App.field(share, "friendList");
		final RuntimeException[] thrown = new RuntimeException[1];
		App.ui(new Runnable() {
			public void run() { // caught here, so a failing handler fails this test, not the UI loop
				try {
					list.notifyListeners(SWT.DefaultSelection, new Event());
				} catch (RuntimeException e) {
					thrown[0] = e;
				}
			}
		});
		assertEquals(null, thrown[0]);
		App.tapRow(list, row);
		return friends[row];
	}

	/** Waits until the ListBoxItem[] field holds rows with these heading texts. */
	private static void waitForRows(final Object screen, final String field, final String headings) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListBoxItem[] items = (ListBoxItem[]) App.field(screen, field);
				Vector v = new Vector();
				// A null items array gives "[]", and a null row gives "null".
				for (int i = 0; items != null && i < items.length; i++)
					v.addElement(items[i] == null ? null : items[i].getHeadingText());
				return headings.equals(v.toString());
			}
		}, 10000);
	}

	private static String text(final Label label) {
		final String[] s = new String[1];
		App.ui(new Runnable() {
			public void run() {
				s[0] = label.getText();
			}
		});
		return s[0];
	}

	private static BackendServer.Account account(int id) {
		for (int i = 0; i < App.server.accounts.size(); i++)
			if (((BackendServer.Account) App.server.accounts.elementAt(i)).id == id)
				return (BackendServer.Account) App.server.accounts.elementAt(i);
		// Returns null when no account has that id.
		return null;
	}

	private static Station stationOf(int userId) {
		User u = new User();
		u.setId(userId);
		// Takes the user's first station, and throws if the user has none. The owner is a User
		// carrying only the id.
		Station s = (Station) UIController.getSoundtrckrDAO().getStations(u).elementAt(0);
		s.setOwner(u);
		return s;
	}
}
