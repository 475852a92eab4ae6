package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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
import backend.SocialStandIn;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

/** Job 13 and issue 7: invite and follow, from Settings > Invite (SettingsInviteUI). */
public class InviteTest {
	/** The mailto URLs the MIDlet asked the host to handle, as MicroEmulator reports them. */
	static final Vector mails = new Vector();
	static boolean listening;

	@Test
	public void addressBookFollowFollowsAContactTheServerMatched() throws Exception {
		follows().removeElement(new Integer(4));
		Object old = friends("addressBookFollow");
		tapIn(inviteScreen(), "addressBook");
		Object screen = shown("addressBookFollow", "model", old, 0, "Dave Kim");
		pick(screen, "list", 0);
		tapIn(screen, "follow");
		assertTrue(follows().contains(new Integer(4)));
	}

	@Test
	public void addressBookInviteMailsTheChosenContact() throws Exception {
		tapIn(inviteScreen(), "addressBook");
		Object old = friends("addressBookInvite");
		tapIn(App.field("addressBookFollow"), "back");
		Object screen = shown("addressBookInvite", "model", old, 2, "Erin Stone");
		pick(screen, "list", 2);
		int n = mails.size();
		tapIn(screen, "invite");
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
			tapIn(inviteScreen(), box[0]);
			App.ui(new Runnable() {
				public void run() { // the login screen of this provider, found by its text
					Shell[] shells = App.display().getShells();
					for (int s = 0; s < shells.length; s++) {
						Control[] c = shells[s].getChildren();
						if (c.length > 2 && c[2] instanceof Label && ((Label) c[2]).getText().equals(
								"Please enter your " + box[1] + " username and password")) {
							((Text) c[0]).setText("alice");
							((Text) c[1]).setText(box[2]);
							tapper(c[c.length - 1]).run();
						}
					}
				}
			});
			Object follow = shown("webMailFollow", "listItems", oldFollow, 0, box[4]);
			pick(follow, "listBox", 0);
			tapIn(follow, "followButton");
			assertTrue(box[0], follows().contains(member));
			Object invite = shown("webMailInvite", "listItems", oldInvite, 0, box[5]);
			pick(invite, "friendList", 0);
			int n = mails.size();
			tapIn(invite, "inviteButton");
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
		tapIn(settings, "editTwitter");
		final Object login = App.field("twitterLogin");
		tapIn(login, "connect"); // disconnects
		assertFalse(TwitterConnection.isConnected());
		App.ui(new Runnable() {
			public void run() {
				((Text) App.field(login, "username")).setText(SocialStandIn.TWITTER_NAME);
				((Text) App.field(login, "password")).setText(SocialStandIn.TWITTER_PASSWORD);
			}
		});
		tapIn(login, "connect");
		assertEquals(SocialStandIn.TWITTER_NAME, RMSFacade.getTwitterData().getEmail());
		Object old = friends("twitterInvite");
		tapIn(inviteScreen(), "twitter");
		Object screen = shown("twitterInvite", "model", old, 1, "Taylor Quinn");
		pick(screen, "list", 1);
		final Vector sent = SocialStandIn.of(App.server).directMessages;
		final int n = sent.size();
		tapAndConfirm(screen, "invite");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent.size() > n;
			}
		}, 10000);
		assertEquals("tquinn", ((SocialStandIn.DirectMessage) sent.lastElement()).recipient);
	}

	@Test
	public void facebookLogsInThroughTheLoginPageAndInvitesAFriend() throws Exception {
		Object settings = settings();
		FacebookFacade.logOut();
		tapIn(settings, "editFB");
		final Object login = App.field("facebookLogin");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				final boolean[] done = new boolean[1];
				App.ui(new Runnable() {
					public void run() {
						done[0] = ((Browser) App.field(login, "loginPage")).execute("document.getElementById('email').value='"
								+ SocialStandIn.FACEBOOK_EMAIL + "';document.getElementById('pass').value='"
								+ SocialStandIn.FACEBOOK_PASSWORD + "';document.getElementById('login').click();");
					}
				});
				return done[0];
			}
		}, 20000);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FacebookFacade.hasAccess() && !visible(login);
			}
		}, 20000);
		assertEquals(FacebookFacade.token, RMSFacade.getFacebookToken());
		Object old = friends("facebookInvite");
		tapIn(inviteScreen(), "facebook");
		Object screen = shown("facebookInvite", "model", old, 1, "Jordan Lee");
		pick(screen, "list", 1);
		final Vector posts = SocialStandIn.of(App.server).wallPosts;
		final int n = posts.size();
		tapAndConfirm(screen, "invite");
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posts.size() > n;
			}
		}, 10000);
		SocialStandIn.WallPost post = (SocialStandIn.WallPost) posts.lastElement();
		assertEquals("1003", post.wallId);
		assertTrue(post.message.startsWith("Hi Jordan Lee,"));
	}

	/** Alice's follows on the server (ids). */
	private static Vector follows() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		return ((BackendServer.Account) App.server.accounts.elementAt(0)).following;
	}

	/** Alice's Settings screen, shown, with mailto requests recorded from now on. */
	private static Object settings() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		if (!listening) {
			listening = true;
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable t) {
					if (text != null && text.indexOf("mailto:") >= 0)
						mails.addElement(text.substring(text.indexOf("mailto:")));
				}
			});
		}
		App.ui(new Runnable() {
			public void run() {
				UIController.showSettings(null);
			}
		});
		return App.field("settings");
	}

	/** Settings > Invite friends. */
	private static Object inviteScreen() throws Exception {
		tapIn(settings(), "invite");
		return App.field("settingsInvite");
	}

	private static void tapIn(Object screen, String button) {
		App.tap(((ImageButton) App.field(screen, button)).getImageButton());
	}

	private static Runnable tapper(final Control c) {
		return new Runnable() {
			public void run() {
				Event e = new Event();
				e.button = 1;
				c.notifyListeners(SWT.MouseDown, e);
				c.notifyListeners(SWT.MouseUp, e);
			}
		};
	}

	private static boolean visible(final Object screen) {
		final boolean[] v = new boolean[1];
		App.ui(new Runnable() {
			public void run() {
				v[0] = ((Shell) App.field(screen, "shell")).isVisible();
			}
		});
		return v[0];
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

	/** A tap on the row of the screen's ListBox. */
	private static void pick(Object screen, String list, int row) {
		final Control c = (Control) App.field(screen, list);
		final Event e = new Event();
		e.button = 1;
		e.y = row * ((Integer) App.field(c, "rowHeight")).intValue() + 5;
		App.ui(new Runnable() {
			public void run() {
				c.notifyListeners(SWT.MouseDown, e);
			}
		});
	}

	/** Taps the button, whose handler asks in a ConfirmBox, and answers OK. */
	private static void tapAndConfirm(Object screen, String button) throws Exception {
		App.uiAsync(tapper(((ImageButton) App.field(screen, button)).getImageButton()));
		final Button[] ok = new Button[1];
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				App.ui(new Runnable() {
					public void run() {
						Shell[] shells = App.display().getShells();
						for (int s = 0; s < shells.length; s++) {
							Control[] c = shells[s].getChildren();
							for (int i = 0; i < c.length; i++)
								if (c[i] instanceof Button && "OK".equals(((Button) c[i]).getText()))
									ok[0] = (Button) c[i];
						}
					}
				});
				return ok[0] != null;
			}
		}, 10000);
		App.ui(new Runnable() {
			public void run() {
				ok[0].notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Whether the host was asked, after the first n requests, to send a mail to that address. */
	private static boolean mailed(final int n, String address) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mails.size() > n;
			}
		}, 10000);
		String mail = (String) mails.elementAt(n);
		return mail.substring(0, mail.indexOf('?')).indexOf(address) > 0;
	}
}
