package com.quavato.soundtrckr.webservices.connectivity;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.RMSFacade;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Static access to Twitter. The user's Twitter name (kept in the User's email field) and password
 * are stored in RMS on log in and sent with every request as HTTP Basic authentication. The base
 * URL is the MIDlet's twitter-url property.
 */
public class TwitterConnection {
	/**
	 * Cached credentials, static and shared by every caller. Null means not loaded yet or logged
	 * out.
	 */
	private static User user;

	private static final String INVITE_MESSAGE = "Get free access to 8 million+ songs, listen live with friends, and play what's hot in your city with @musicapp: http://short.example/invite";

	/**
	 * Loads the stored credentials on first use; true when there are some.
	 */
	public static boolean isConnected() {
		if (user == null) {
			// A null from RMS leaves user null, so RMS is asked again on the next call.
			user = RMSFacade.getTwitterData();
		}
		return user != null;
	}

	/**
	 * Checks the credentials with Twitter and stores them if they are accepted.
	 */
	public static boolean LogIn(User login) {
		try {
			// Any IOException, including a reply other than 200, counts as a rejection, and then
			// nothing is stored.
			send(login, "/account/verify_credentials.json", null);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		RMSFacade.addTwitterUser(login);
		user = login;
		return true;
	}

	public static void LogOut() {
		// Clears RMS before the cache, so the next isConnected finds no stored user.
		RMSFacade.logOutTwitter();
		user = null;
	}

	/**
	 * The people the user follows, as Friends with id, name and picture URL; null when not
	 * connected or when the request fails.
	 */
	public static Vector getFriends() {
		if (!isConnected()) return null;
		try {
			// The reply must be an object with a "users" array. A missing key or field is a
			// JSONException, and then the whole result is null.
			JSONArray users = new JSONObject(send(user, "/friends/list.json", null)).getJSONArray("users");
			Vector friends = new Vector();
			for (int i = 0; i < users.length(); i++) {
				JSONObject json = (JSONObject) users.get(i);
				Friend friend = new Friend();
				// The id is read as an int.
				friend.setId(json.getInt("id"));
				friend.setName(json.getString("name"));
				friend.setOwnerImageURL(json.getString("profile_image_url"));
				friends.addElement(friend);
			}
			return friends;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the invite message to the friend as a direct message.
	 */
	public static void sendInvite(Friend friend) {
		if (!isConnected()) return;
		try {
			// A failed send is only printed, so the caller cannot tell whether the invite went
			// out.
			send(user, "/direct_messages/new.json", "user_id=" + friend.getId() + "&text=" + URLEncoder.encode(INVITE_MESSAGE, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String createShareMessage(Station station, String artist) {
		return "Listening to " + artist + " on the " + station.getName() + " station on Soundtracker http://www.radioapp.example/app/station-ext-ref?id=" + station.getStationId();
	}

	/**
	 * Posts the share message of the station as the user's status.
	 */
	public static void shareSation(Station station, String artist) {
		if (!isConnected()) return;
		try {
			send(user, "/statuses/update.json", "status=" + URLEncoder.encode(createShareMessage(station, artist), "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * GETs the path, or POSTs the form when there is one, as the given user, and returns the reply
	 * text. A reply other than HTTP 200 is an IOException.
	 */
	private static String send(User login, String path, String form) throws IOException {
		HttpConnection conn = (HttpConnection) Connector.open(UIController.getMidlet().getAppProperty("twitter-url") + path);
		try {
			// Sends "name:password" as UTF-8 in Base64, so "a:b" gives "Basic YTpi".
			conn.setRequestProperty("Authorization", "Basic " + base64((login.getEmail() + ":" + login.getPassword()).getBytes("UTF-8")));
			return SoundtrckrConnection.exchange(conn, "application/x-www-form-urlencoded", form == null ? null : form.getBytes("UTF-8"), true);
		} finally {
			conn.close();
		}
	}

	/**
	 * CLDC has no Base64: encodes the bytes for the Basic authorization header.
	 */
	private static String base64(byte[] data) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			// Packs up to three bytes into 24 bits, high byte first. Missing bytes stay zero.
			int b = (data[i] & 0xFF) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xFF) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xFF;
			sb.append(alphabet.charAt((b >> 18) & 63));
			sb.append(alphabet.charAt((b >> 12) & 63));
			// One leftover byte gives two '=', two leftover bytes give one '='. For example, "a"
			// becomes "YQ==".
			sb.append(i + 1 < data.length ? alphabet.charAt((b >> 6) & 63) : '=');
			sb.append(i + 2 < data.length ? alphabet.charAt(b & 63) : '=');
		}
		return sb.toString();
	}
}
