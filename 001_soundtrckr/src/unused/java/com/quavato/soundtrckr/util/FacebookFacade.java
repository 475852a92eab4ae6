/*
 * Sends Facebook actions (links, status posts, invites, friend lookups, logout) through a
 * Dispatcher built from a shared static access token. The token is loaded lazily from RMSFacade.
 * Every action first calls hasAccess and returns quietly when there is no token or the token
 * equals LOGOUT_TOKEN. IOExceptions from the dispatcher are printed and swallowed, so callers get
 * no failure signal except a null from getFriendsList. Logout stores LOGOUT_TOKEN instead of
 * deleting the saved token, so later hasAccess calls keep reporting no access.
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
	 * Cached token. Null means it has not yet been loaded from the record store.
	 */
	public static String token;
	/**
	 * Sentinel saved in place of a real token after logout. hasAccess treats it as no access.
	 */
	public static final String LOGOUT_TOKEN = "XXX";
	
	/**
	 * Persists first, then caches. Each call appends a new record, and getFacebookToken reads the
	 * one with the highest ID.
	 */
	public static void setToken(String token) {
		RMSFacade.addFacebookToken(token);
		FacebookFacade.token = token;
	}
	
	/**
	 * Reloads from storage only while the cached value is null, so a cached LOGOUT_TOKEN is never
	 * replaced by this call.
	 */
	public static boolean hasAccess() {
		if(token == null) {
			token = RMSFacade.getFacebookToken();
		}
		if(token == null || LOGOUT_TOKEN.equals(token)) {
			return false;
		}
		return true;
		
	}
	
	public static void shareLink(Link link) {						
		if(!hasAccess())
			return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try{
			dispatcher.dispatch(link);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public static void shareLink(String linkURL,
			String imageURL,
			String linkName) {						
		if(!hasAccess())
			return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try{
			dispatcher.dispatch(new Link(linkURL,
															imageURL,
															linkName));
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void postStatus(final String status) {						
		if(!hasAccess())
			return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try{
			dispatcher.dispatch(new Status(status));
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void inviteFriend(final String message,String friendId) {						
		if(!hasAccess())
			return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try{
			dispatcher.dispatch(new Status(message,friendId));
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Vector getFriendsList() {
		
		if(!hasAccess())
			return null;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		
		Friends.Result result = null;
		try{
			// The returned result is itself an enumeration of Friends.Result entries. Each entry
			// is copied into an FBfriend with its id and name.
			result = (Friends.Result)dispatcher.dispatch(new Friends());
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
		
		Vector list = new Vector();
		while(result.hasMoreElements()) {
			Friends.Result r = (Friends.Result)result.nextElement();
			
			FBfriend f = new FBfriend();
			f.setId(r.getId());
			f.setName(r.getName());
			
			list.addElement(f);
		}
		
		return list;

	}

	/**
	 * Pops every song off the shared recent-songs stack, leaving it empty. Artists are joined in
	 * pop order: three songs A, B, C give "A, B, and C", two give "A, B", and four or more are
	 * separated by ", " only.
	 */
	public static void statusPost(Station station) {
		  Stack recentSongs = UIController.getRecentSongs();
		  int size = recentSongs.size();
		  String artists = "";
		  for(int i=0;i<size;i++) {
		  Song s = (Song)recentSongs.pop();
		  artists += s.getArtist();
		  if(i != size-1) {
		  if(size == 3 && i==1)
		  artists += ", and ";
		  else if(size ==2 && i==1)
		  artists += " and ";
		  else
		  artists += ", ";
		  }
		  }
		  // The link points at the station page by station id. It carries the station image and a
		  // sentence naming the user, the joined artists and the station.
		  Link l = new Link("http://www.radio.example/app/station-ext-ref?id="+station.getStationId(),
		  station.getStationImageURL(),"Listen to the "+station.getName()+" on soundtracker",
		  "www.radio.example",UIController.getUser().getName() +" is listening to "+ artists+
		  " on the "+station.getName()+" station on soundtracker.",
		  null,
		  null);
		  shareLink(l);
		  }
		
	/**
	 * Sends the invite text as a Status addressed to the friend's id.
	 */
	public static void inviteFriend(FBfriend friend) {
		 String message = createInviteMessage(friend);
		 inviteFriend(message,friend.getId());
	}
		  
	/**
	 * Builds a fixed invitation text that varies only in the friend's name and the current user's
	 * name.
	 */
	public static String createInviteMessage(FBfriend fbFriend) {
		  	  String message = "";
		  	  message += "Hi "+fbFriend.getName()+", ";
			  message += UIController.getUser().getName()+" wants to share music with you on Soundtrckr. Come check it out - it's easy, fun, and free.";
			  message += "  Part Internet radio and part social network, Soundtracker gives you legal access to more than 8 million songs,";
			  message += "  using your friends and location to help you discover new music whenever and wherever you want it.";
			  message += "\n\n";
			  message += "You can download... the app for your iPhone or iPod Touch here: http://short.example/a1";
			  message += "\n";
			  message += "Or, try it out on the web: http://short.example/a2";
			  message += "\n";
			  message += "Thanks, we hope you enjoy it!";
			  message += "\n";
			  message += "- The Soundtracker Team";
			  message += "\n\n";
			  message += "PS - we want your feedback! Hit us off anytime on Facebook (http://short.example/a3) or Twitter (http://short.example/a4).";
		  return message;
	}	
	
	public static void logOut() {
		if(!hasAccess())
			return;
		
		Dispatcher dispatcher = Dispatcher.getInstance(token);
		try{
			dispatcher.dispatch(new Logout());
			// The sentinel is cached and persisted only after the logout request succeeds. On
			// IOException the old token stays in place.
			token = LOGOUT_TOKEN;
			RMSFacade.addFacebookToken(token);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls hasAccess to load the token from storage, so this returns the stored token,
	 * LOGOUT_TOKEN, or null.
	 */
	public static String getToken() {
		hasAccess();
		return token;
	}
}
