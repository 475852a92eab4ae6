/*
 * Wraps Facebook calls in static methods that share one access token. hasAccess loads the token
 * from RMS storage on first use and treats null or LOGOUT_TOKEN as no access. Every call that
 * talks to Facebook checks it first and does nothing, or returns null, when it fails. Requests go
 * through a Dispatcher obtained for the current token, and IOExceptions are printed rather than
 * thrown. setToken and removeToken keep the stored copy and the static field in step.
 */
package com.quavato.soundtrckr.util;

import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.facebook.api.Dispatcher;
import com.quavato.soundtrckr.facebook.api.FBfriend;
import com.quavato.soundtrckr.facebook.api.Friends;
import com.quavato.soundtrckr.facebook.api.Link;
import com.quavato.soundtrckr.facebook.api.Logout;
import com.quavato.soundtrckr.facebook.api.Status;
import com.quavato.soundtrckr.midlet.ui.UIController;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

public class FacebookFacade {
	/**
	 * Cached token: null until set or loaded from storage, LOGOUT_TOKEN after a successful logOut.
	 */
	public static String token;
	/**
	 * Placeholder written in place of a real token on logout, so storage records a logged-out
	 * state rather than holding nothing.
	 */
	public static final String LOGOUT_TOKEN = "XXX";
	
	public static void setToken(String token){
		// Persists before updating the field, so both this run and a later start see the same
		// token.
		RMSFacade.addFacebookToken(token);
		FacebookFacade.token = token;
	}
	
	public static boolean hasAccess(){
		// Storage is read only while the field is null; once it holds LOGOUT_TOKEN, storage is not
		// consulted again.
		if (token == null) {
			token = RMSFacade.getFacebookToken();
		}
		// a logged-out user keeps the placeholder token, which grants no access
		if (token == null || LOGOUT_TOKEN.equals(token)) {
			return false;
		}
		return true;
	}

	public static void shareLink(Link link){
		if (!hasAccess()) return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
        try {
			dispatcher.dispatch(link);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void shareLink(String targetUrl, String pictureUrl, String name)
	{
		if (!hasAccess()) return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
        try {
			dispatcher.dispatch(new Link(targetUrl, pictureUrl, name));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void postStatus(String status)
	{
		if (!hasAccess()) return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try {
			dispatcher.dispatch(new Status(status));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void inviteFriend(String spanMsg, String friendId)
	{
		if (!hasAccess()) return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try {
			dispatcher.dispatch(new Status(spanMsg, friendId));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no access or the request throws; otherwise it returns a Vector of
	 * FBfriend, which may be empty.
	 */
	public static Vector getFriendsList() {
		if (!hasAccess()) return null;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		Friends.Result friendsRes = null;
		try {
			friendsRes = (Friends.Result)dispatcher.dispatch(new Friends());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		Vector result = new Vector();
		// The dispatch result is itself enumerated; each element supplies the id and name copied
		// into a new FBfriend.
		while (friendsRes.hasMoreElements()) {
			Friends.Result res = (Friends.Result) friendsRes.nextElement();
			FBfriend fb = new FBfriend();
			fb.setId(res.getId());
			fb.setName(res.getName());
			result.addElement(fb);
		}
		return result;
	}

	/**
	 * Posts the wall message that will appear when you share with Facebook
	 * @param station
	 */
    public static void statusPost(Station station) {
		int maxSongs;
		// Popping removes every song from the shared recent-songs stack, so a second call right
		// afterwards finds no artists.
		Stack recentSongs = UIController.getRecentSongs();
		String artistsMsg = "";
		maxSongs = recentSongs.size();
		// Artists come out most recent first. Songs A, B, C give "A, B, and C"; two give "A and
		// B"; four give "A, B, C, D" with no "and"; one gives "A"; zero leaves the text empty.
		for (int j = 0; j < maxSongs; j++) {
			Song someSong = (Song)recentSongs.pop();
			artistsMsg += someSong.getArtist();
			// add a , and artist name
			if (j != maxSongs - 1){
				// handle if there are only 3 or if there are only 2
				if (maxSongs == 3 && j == 1) {
					artistsMsg += ", and ";
					
				} else if (maxSongs == 2 && j == 1) {
					artistsMsg += " and ";
					
				} else {
					artistsMsg += ", ";
				}
			}
		}
		FacebookFacade.shareLink(new Link(
				"http://www.station-app.example/app/station-ext-ref?id=" + station.getStationId(),
				station.getStationImageURL(),
				"Listen to the " + station.getName() + " on soundtracker", "www.station-app.example",
				UIController.getUser().getName() + " is listening to " + artistsMsg + " on the " + station.getName() + " station on soundtracker.",
				null,
				null));
    }
    
    /**
     * Has your facebook user account invite one of your facebook friends to join soundtracker
     * @param friend
     */
    public static void inviteFriend(FBfriend friend) {
    	// Goes through the two-argument inviteFriend, which performs the access check.
    	inviteFriend(createInviteMessage(friend), friend.getId());    	
    }
    
    public static String createInviteMessage(FBfriend friend) {
		return "Hi " + friend.getName() 
		+ ", " + UIController.getUser().getName() + " wants to share music with you on Soundtracker. Come check it out - it's easy, fun, and free."
		+ "  Part Internet radio and part social network, Soundtracker gives you legal access to more than 8 million songs,"
		+ "  using your friends and location to help you discover new music whenever and wherever you want it."
		+ "\n\n"
		+ "You can download... the app for your iPhone or iPod Touch here: http://short.example/iphone" + "\n"
		+ "Or, try it out on the web: http://short.example/web" + "\n"
		+ "Thanks, we hope you enjoy it!" + "\n"
		+ "- The Soundtracker Team" + "\n\n"
		+ "PS - we want your feedback! Hit us off anytime on Facebook (http://short.example/facebook) or Twitter (http://short.example/twitter).";

    }

	public static void logOut()
	{
		if (!hasAccess()) return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try {
			// The token is replaced only after the logout request returns; on an IOException the
			// old token stays and hasAccess keeps returning true.
			dispatcher.dispatch(new Logout());
			removeToken();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void removeToken()
	{
		// Writes the placeholder rather than null so that hasAccess does not reload the old token
		// from storage.
		token = LOGOUT_TOKEN;
		RMSFacade.addFacebookToken(LOGOUT_TOKEN);
	}
	
	public static String getToken(){
		// Called only for its side effect of loading the token from storage; the returned value
		// can still be null or LOGOUT_TOKEN.
		hasAccess();
		return token;
	}

	
}
