package com.quavato.soundtrckr.webservices.connectivity;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.data.Geo;
import com.quavato.soundtrckr.data.SongStream;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.webservices.googleanalytics.FocusPoint;
import com.quavato.soundtrckr.webservices.googleanalytics.GoogleAnalytics_v1_URLBuildingStrategy;
import com.quavato.soundtrckr.webservices.googleanalytics.URLBuildingStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP calls to the Soundtrckr service, whose base URL is the JAD property "backend-url"; every
 * URL is that base, an action name and URL-encoded parameters. The session cookie of any reply is
 * kept and sent on calls flagged true, never on the others (login and account creation).
 */
public class SoundtrckrConnection
{
	/**
	 * Asks createstation and getnextsong for the MP3 encoding; set before each of those calls.
	 */
	private static boolean mp3;
	/**
	 * The name=value part of the last Set-Cookie seen. Any reply that has one replaces it, and it
	 * is shared by all calls on this instance.
	 */
	private String cookie;
	private URLBuildingStrategy analytics;

	public static void setMP3(boolean useMP3)
	{
		mp3 = useMP3;
	}

	/**
	 * Returns the reply body; session = send the stored session cookie.
	 */
	public String getViaHttpConnection(String url, boolean session) throws IOException
	{
		return request(url, session, null, null);
	}

	/**
	 * Sends params form-encoded in the body, with the session cookie.
	 */
	public String postViaHttpConnection(String url, Hashtable params) throws IOException
	{
		StringBuffer body = new StringBuffer();
		// Keys come in Hashtable order, so field order in the body is not fixed. Each value is
		// cast to String.
		for (Enumeration e = params.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			body.append(body.length() == 0 ? "" : "&").append(encode(key)).append('=').append(encode((String) params.get(key)));
		}
		return request(url, true, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
	}

	private String request(String url, boolean session, String type, byte[] body) throws IOException
	{
		HttpConnection c = (HttpConnection) Connector.open(url);
		try
		{
			// No cookie is sent before a reply has set one, or on session=false calls.
			if (session && cookie != null)
				c.setRequestProperty("Cookie", cookie);
			// Not strict: a reply of any status is read and returned as text.
			String reply = exchange(c, type, body, false);
			// Read after the exchange, so the reply headers are in. A cookie from a session=false
			// call, such as login, is still kept for later calls.
			String set = c.getHeaderField("Set-Cookie");
			if (set != null)
				cookie = set.indexOf(';') < 0 ? set : set.substring(0, set.indexOf(';'));
			return reply;
		} finally
		{
			c.close();
		}
	}

	/**
	 * Sends the body, if any, as a POST of that content type (else the request is a GET) and
	 * returns the reply text; with strict, a reply other than HTTP 200 is an IOException. The
	 * caller sets its headers first and closes the connection.
	 */
	public static String exchange(HttpConnection c, String type, byte[] body, boolean strict) throws IOException
	{
		// Method and headers must be set before the output stream is opened. After that the
		// request can no longer be changed.
		if (body != null)
		{
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", type);
			OutputStream out = c.openOutputStream();
			out.write(body);
			out.close();
		}
		if (strict && c.getResponseCode() != HttpConnection.HTTP_OK)
			throw new IOException(c.getURL() + " replied " + c.getResponseCode());
		InputStream in = c.openInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// With a 1024-byte buffer, read returns at least one byte or -1 at the end, so n > 0 ends
		// the loop only at end of stream.
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			data.write(buf, 0, n);
		in.close();
		// The whole reply is held in memory and decoded as UTF-8 whatever charset it declares.
		return new String(data.toByteArray(), "UTF-8");
	}

	/**
	 * SongStream has no members in this build (nothing reads one), so there is nothing to fill:
	 * the caller gets null, as for a failed fetch.
	 */
	public SongStream getSongStreamViaHttpConnection(String url, boolean session, Integer start, Integer end)
	{
		return null;
	}

	/**
	 * The caller owns the stream and must close it. No session cookie is sent.
	 */
	public InputStream getSongMP3Stream(String url) throws IOException
	{
		return Connector.openInputStream(url);
	}

	/**
	 * Builds the event with the googleanalytics package, sends it to the JAD property
	 * "analytics-url" in place of the built URL's fixed prefix, on its own thread; failures are
	 * only printed.
	 */
	public void logGoogleAnalytics(final String category, final String action, final String label)
	{
		// The caller never waits and is never told the outcome.
		new Thread()
		{
			public void run()
			{
				try
				{
					String url = analytics().buildURL(new FocusPoint(category, action, label));
					// Keeps the built URL from '?' on. A built URL without '?' makes substring(-1)
					// throw, which is caught and only printed below.
					getViaHttpConnection(UIController.getMidlet().getAppProperty("analytics-url") + url.substring(url.indexOf('?')), false);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Synchronized because every event calls this from its own thread. The builder is created once
	 * per instance.
	 */
	private synchronized URLBuildingStrategy analytics()
	{
		if (analytics == null)
			analytics = new GoogleAnalytics_v1_URLBuildingStrategy("Soundtrckr", "UA-00000000-1");
		return analytics;
	}

	public String getNextSong(Station station, boolean first) throws IOException
	{
		// mp3 is static, so it reflects the last setMP3 on any instance.
		return getViaHttpConnection(base() + "getnextsong?stationId=" + station.getStationId() + "&first=" + first
				+ "&broadcast=" + station.isBroadcast() + "&mp3=" + mp3, true);
	}

	/**
	 * The reply is a bare JSON array.
	 */
	public String searchForArtist(String query, int max) throws IOException
	{
		return getViaHttpConnection(base() + "searchartist?q=" + encode(query) + "&max=" + max, true);
	}

	/**
	 * Posts the image as the one part of a multipart/form-data body with the given boundary.
	 */
	public String uploadPhoto(String boundary, byte[] image) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The part headers end with a blank line (CRLF CRLF) before the raw bytes. The boundary
		// text must not occur inside the image.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(image);
		// The closing delimiter is "--" + boundary + "--".
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return request(base() + "uploadphoto", true, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/**
	 * The reply is {"data":{"url":...}}.
	 */
	public String getShorteningURL(String longUrl) throws IOException
	{
		return getViaHttpConnection(base() + "shorten?url=" + encode(longUrl), false);
	}

	/**
	 * These Url methods only build URLs for the caller to send. Email and password are encoded
	 * into the query.
	 */
	public String getLoginAccountUrl(User user)
	{
		return base() + "login?email=" + encode(user.getEmail()) + "&password=" + encode(user.getPassword());
	}

	public String getUserInfoUrl()
	{
		return base() + "userinfo";
	}

	public String getLogoutUrl()
	{
		return base() + "logout";
	}

	public String getCreateAccountUrl(User user)
	{
		return base() + "createprofile" + account(user);
	}

	public String getUpdateAccountUrl(User user)
	{
		return base() + "updateprofile" + account(user);
	}

	/**
	 * Null fields go as empty values, through encode.
	 */
	private static String account(User user)
	{
		return "?email=" + encode(user.getEmail()) + "&password=" + encode(user.getPassword()) + "&first="
				+ encode(user.getFirstName()) + "&last=" + encode(user.getLastName());
	}

	public String getForgotPasswordUrl(String email)
	{
		return base() + "forgotpassword?email=" + encode(email);
	}

	public String getResendVerificationUrl(String email)
	{
		return base() + "resendverification?email=" + encode(email);
	}

	public String getCreateStationUrl(ArtistSearchResult result, double lat, double lng)
	{
		// lat and lng use Java's double text: 51.5 stays "51.5", 0.0001 becomes "1.0E-4".
		return base() + "createstation?artist=" + encode(result.getName()) + "&artistId=" + encode(result.getId())
				+ "&lat=" + lat + "&lng=" + lng + "&mp3=" + mp3;
	}

	public String getDeleteStationUrl(Station station)
	{
		return base() + "deletestation?stationId=" + station.getStationId();
	}

	public String getStationsUrl(int userId)
	{
		return base() + "stations?userId=" + userId;
	}

	public String getStationByIdUrl(int stationId)
	{
		return base() + "station?id=" + stationId;
	}

	public String getFriendsStationsUrl(int userId)
	{
		return base() + "friendstations?userId=" + userId;
	}

	/**
	 * geo is a box: x1..x2 latitude, y1..y2 longitude; max is the most stations wanted.
	 */
	public String getNearbyStationsUrl(Geo geo, int max)
	{
		// The box values go as given. Nothing checks x1 <= x2 or y1 <= y2.
		return base() + "nearbystations?x1=" + geo.getX1() + "&x2=" + geo.getX2() + "&y1=" + geo.getY1() + "&y2="
				+ geo.getY2() + "&max=" + max;
	}

	public String getRecentStationArtistsUrl(int stationId, int max)
	{
		return base() + "recentstationartists?stationId=" + stationId + "&max=" + max;
	}

	/**
	 * The people the user follows, from the start-th on.
	 */
	public String getFriendsStreamUrl(int start)
	{
		return base() + "following?start=" + start;
	}

	public String getFriendsStreamUrl()
	{
		return base() + "friendsstream";
	}

	/**
	 * The user's followers, from the start-th on.
	 */
	public String getFriendsFollowedStreamUrl(int start)
	{
		return base() + "followers?start=" + start;
	}

	public String getSuggestedFriendsUrl()
	{
		return base() + "suggestedfriends";
	}

	public String getWebmailSuggestedFriendsUrl(String email, String password)
	{
		return base() + "webmailfriends?email=" + encode(email);
	}

	public String getFindUsersUrl()
	{
		return base() + "findusers";
	}

	public String getAddFriendUrl(User user)
	{
		return base() + "follow?userId=" + user.getId();
	}

	public String getDeleteFriendUrl(User user)
	{
		return base() + "unfollow?userId=" + user.getId();
	}

	/**
	 * ids: comma-separated user ids of the friends to share with.
	 */
	public String getShareStationUrl(String ids, Station station, String message)
	{
		return base() + "sharestation?ids=" + encode(ids) + "&stationId=" + station.getStationId() + "&message="
				+ encode(message);
	}

	public String getShareTagUrl(User user, Geo geo, String name)
	{
		return base() + "sharetag?userId=" + user.getId() + "&x=" + geo.getX() + "&y=" + geo.getY() + "&name=" + encode(name);
	}

	/**
	 * x is the latitude, y the longitude.
	 */
	public String getReportLocationUrl(Geo geo)
	{
		return base() + "reportlocation?lat=" + geo.getX() + "&lon=" + geo.getY();
	}

	public String getAddTagUrl(Geo geo)
	{
		return base() + "addtag?x=" + geo.getX() + "&y=" + geo.getY();
	}

	public String getTagsUrl(User user)
	{
		return base() + "tags?userId=" + user.getId();
	}

	public String getUpdateTagUrl(Geo geo)
	{
		return base() + "updatetag?id=" + geo.getId() + "&x=" + geo.getX() + "&y=" + geo.getY();
	}

	public String getDeleteTagUrl(Geo geo)
	{
		return base() + "deletetag?id=" + geo.getId();
	}

	/**
	 * Callers pass the type ("station" or "user") first, then the object's id.
	 */
	public String getCommentsURL(String type, String id)
	{
		return base() + "comments?type=" + encode(type) + "&id=" + encode(id);
	}

	public String getAddCommentUrl(Comment comment)
	{
		// objectId is appended as it is; only the text fields are encoded.
		return base() + "addcomment?type=" + encode(comment.getType()) + "&objectId=" + comment.getObject_id() + "&comment="
				+ encode(comment.getComment()) + "&ownerImage=" + encode(comment.getOwnerImageURL());
	}

	public String getUpdateCommentUrl(Comment comment)
	{
		return base() + "updatecomment?id=" + comment.getObject_id() + "&comment=" + encode(comment.getComment());
	}

	public String getDeleteCommentUrl(Comment comment)
	{
		return base() + "deletecomment?id=" + comment.getObject_id();
	}

	public String getDeleteInboxCommentUrl(Comment comment)
	{
		return base() + "deleteinboxcomment?id=" + comment.getObject_id();
	}

	public String getMarkCommentUrl(Comment comment)
	{
		return base() + "markcomment?id=" + comment.getObject_id();
	}

	public String getUpdateIPhoneDeviceTokenUrl(String token)
	{
		return base() + "updatedevicetoken?token=" + encode(token);
	}

	public String getDeleteIPhoneDeviceTokenUrl()
	{
		return base() + "deletedevicetoken";
	}

	public String getNewChatUrl(int userId, String message)
	{
		return base() + "newchat?userId=" + userId + "&message=" + encode(message);
	}

	public String getReplyToChatUrl(int chatId, String message)
	{
		return base() + "replytochat?chatId=" + chatId + "&message=" + encode(message);
	}

	public String getAddAddressUrl(String name, Geo geo)
	{
		return base() + "addaddress?name=" + encode(name) + "&x=" + geo.getX() + "&y=" + geo.getY();
	}

	public String getDeleteAddressUrl(int id)
	{
		return base() + "deleteaddress?id=" + id;
	}

	public String getAddressesUrl()
	{
		return base() + "addresses";
	}

	/**
	 * Read on every call. A missing property gives the text "null" in front of the action, for
	 * example "nulllogout".
	 */
	private static String base()
	{
		return UIController.getMidlet().getAppProperty("backend-url");
	}

	/**
	 * UTF-8, which every platform has; null is sent as an empty value.
	 */
	private static String encode(String s)
	{
		try
		{
			// Null becomes the empty value: "email=" for a null email.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// Unchecked, so the URL builders need no throws clause.
			throw new RuntimeException(e.getMessage());
		}
	}
}
