/*
 * Checks the backend's rules by calling SoundtrckrDAO directly, with no screens involved: login
 * and the session it sets, stations made from an artist, nearby lookup inside a box, following and
 * unfollowing, and comments. App.start runs the server once per JVM, so whatever data it keeps is
 * shared by every test here, while setUp gives each test a new DAO.
 */
package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Geo;
import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

/**
 * The rules the jobs rest on, through the DAO and SoundtrckrConnection of the running MIDlet (its JAD
 * names the backend), each test with a session of its own.
 */
public class BackendRulesTest {
	SoundtrckrDAO dao;

	@Before
	public void setUp() throws Exception {
		// Returns at once after the first call, so every test can call it.
		App.start();
		dao = new SoundtrckrDAO();
	}

	/**
	 * A User holding only the two values loginUser is given.
	 */
	static User user(String email, String password) {
		User u = new User();
		u.setEmail(email);
		u.setPassword(password);
		return u;
	}

	@Test
	public void loginSetsTheSessionThatLaterCallsCarry() throws Exception {
		// Before any login this DAO's reply reads as id 0.
		assertEquals(0, dao.getUserInfo(new User()).getId());
		assertTrue(dao.loginUser(user("bob@example.com", "bob123")));
		User info = dao.getUserInfo(new User());
		// After login the same call, with no id passed, returns the account for the session: id 2
		// here.
		assertEquals(2, info.getId());
		assertEquals("bob", info.getFirstName().toLowerCase());
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		assertFalse(dao.loginUser(user("bob@example.com", "wrong")));
		assertEquals(0, dao.getUserInfo(new User()).getId());
	}

	@Test
	public void createdStationPlaysSongsOfItsArtist() throws Exception {
		dao.loginUser(user("dave@example.com", "dave123"));
		ArtistSearchResult[] found = dao.searchForArtist("cable", 20);
		assertEquals("Cable Car Kids", found[0].getName());
		Station station = dao.createStation(found[0], 37.778, -122.407);
		for (int i = 0; i < 3; i++) {
			Song song = dao.getNextSong(station, i == 0);
			assertEquals("Cable Car Kids", song.getArtist());
		}
	}

	@Test
	public void nearbyListsOnlyStationsInsideTheBox() throws Exception {
		dao.loginUser(user("alice@example.com", "alice123"));
		// Latitude 37.773 to 37.783 and longitude -122.413 to -122.403, a 0.01 degree square
		// around 37.778, -122.408; the Night Owls station must fall outside it.
		Geo box = new Geo();
		box.setX1(37.773);
		box.setX2(37.783);
		box.setY1(-122.413);
		box.setY2(-122.403);
		Vector stations = dao.getNearbyStations(box, 20);
		assertFalse(stations.isEmpty());
		for (int i = 0; i < stations.size(); i++)
			assertFalse("Night Owls".equals(((Station) stations.elementAt(i)).getName()));
		// Moving only the latitude to 10–11 leaves the box over no station, so the list must come
		// back empty.
		box.setX1(10);
		box.setX2(11);
		assertTrue(dao.getNearbyStations(box, 20).isEmpty());
	}

	@Test
	public void followedPersonIsListedAsFollowingUntilUnfollowed() throws Exception {
		dao.loginUser(user("carol@example.com", "carol123"));
		// The person to follow is named by id alone.
		User dave = new User();
		dave.setId(4);
		assertFalse(follows(dao.getFriendsFollowingStream(), 4));
		dao.addFriend(dave);
		assertTrue(follows(dao.getFriendsFollowingStream(), 4));
		dao.deleteFriend(dave);
		assertFalse(follows(dao.getFriendsFollowingStream(), 4));
	}

	/**
	 * Scans the Friend ids in order; an empty list gives false.
	 */
	static boolean follows(Vector friends, int id) {
		for (int i = 0; i < friends.size(); i++)
			if (((Friend) friends.elementAt(i)).getId() == id)
				return true;
		return false;
	}

	@Test
	public void addedCommentIsListed() throws Exception {
		dao.loginUser(user("bob@example.com", "bob123"));
		Comment c = new Comment();
		c.setComment("great fog today");
		c.setType("station");
		// The comment goes on station 6, which getComments later names by the string "6".
		c.setObject_id(6);
		assertTrue(dao.addComment(c) != null);
		Vector comments = dao.getComments("station", "6");
		// The new comment must be the first one listed.
		assertEquals("great fog today", ((Comment) comments.elementAt(0)).getComment());
	}
}
