package com.quavato.soundtrckr.facebook.api;

import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;
import com.quavato.soundtrckr.webservices.connectivity.URLEncoder;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Sends Friends, Link, Status and Logout requests to the Graph API with an access token. The base
 * URL is the MIDlet's facebook-url property. A reply other than HTTP 200, or one that cannot be
 * read, is an IOException.
 */
public class Dispatcher {
	private String token;

	private Dispatcher(String token) {
		this.token = token;
	}

	public static Dispatcher getInstance(String token) {
		return new Dispatcher(token);
	}

	/**
	 * Returns a Friends.Result for a Friends request, the reply text otherwise.
	 */
	public Object dispatch(Object request) throws IOException {
		if (request instanceof Friends) {
			// The token is URL-encoded into the query. The reply is parsed as JSON before anything
			// is returned.
			String reply = send("/me/friends?access_token=" + URLEncoder.encode(token, "UTF-8"), null);
			try {
				// The reply must be an object with a "data" array. Any other shape is a
				// JSONException, rethrown below as an IOException, so callers handle one failure
				// type.
				JSONArray data = new JSONObject(reply).getJSONArray("data");
				Friends.Result result = new Friends.Result();
				for (int i = 0; i < data.length(); i++) {
					JSONObject friend = (JSONObject) data.get(i);
					// Each friend is a Result with its id and name set and an empty friend list.
					result.addFriend(new Friends.Result(friend.getString("id"), friend.getString("name")));
				}
				return result;
			} catch (JSONException e) {
				throw new IOException(e.getMessage());
			}
		}
		if (request instanceof Logout) {
			return send("/logout?access_token=" + URLEncoder.encode(token, "UTF-8"), null);
		}
		// Status and Link are both wall posts: on the user's own wall unless a friend is named.
		String wall = "me";
		StringBuffer form = new StringBuffer();
		// The token goes in the POST body here, not in the URL.
		add(form, "access_token", token);
		if (request instanceof Status) {
			Status status = (Status) request;
			if (status.friendId != null) {
				wall = status.friendId;
			}
			add(form, "message", status.message);
		} else {
			// Any request that is not Friends, Logout or Status reaches this cast as a Link.
			Link link = (Link) request;
			add(form, "link", link.link);
			add(form, "picture", link.picture);
			add(form, "name", link.name);
			add(form, "caption", link.caption);
			add(form, "description", link.description);
			add(form, "message", link.message);
			add(form, "source", link.source);
		}
		// The wall id is encoded as a path segment: "me" gives "/me/feed".
		return send("/" + URLEncoder.encode(wall, "UTF-8") + "/feed", form.toString());
	}

	/**
	 * Null values are left out. '&' goes only between pairs, so add(form, "a", "x y") on an empty
	 * form gives "a=x+y".
	 */
	private static void add(StringBuffer form, String name, String value) throws IOException {
		if (value == null) return;
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	/**
	 * GETs the path, or POSTs the form when there is one, and returns the reply text.
	 */
	private static String send(String path, String form) throws IOException {
		// The base URL is read from the property on each call, and the path is appended to it.
		HttpConnection conn = (HttpConnection) Connector.open(UIController.getMidlet().getAppProperty("facebook-url") + path);
		try {
			return SoundtrckrConnection.exchange(conn, "application/x-www-form-urlencoded", form == null ? null : form.getBytes("UTF-8"), true);
		} finally {
			// Closed even when exchange throws.
			conn.close();
		}
	}
}
