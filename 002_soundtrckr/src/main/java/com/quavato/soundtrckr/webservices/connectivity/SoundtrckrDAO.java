/*
 * Turns replies from the Soundtrckr web service into the app's data objects, Vectors and success
 * flags. Each public method has the shared SoundtrckrConnection build a request URL and fetch it,
 * mostly through getViaHttpConnection, then parses the text with org.json.me. Plain yes/no calls
 * go through SuccessCheck, which reads the reply's top-level "success" flag. List calls build
 * Vectors of Station, Friend, Geo, Comment or Address from a named JSON array. Most failures are
 * printed and returned as false, null, an empty Vector or the caller's object unchanged; loginUser
 * and createAccount instead declare exceptions to their callers.
 */
package com.quavato.soundtrckr.webservices.connectivity;

import com.quavato.soundtrckr.data.Address;
import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Geo;
import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.SongStream;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.PIMFacade;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class SoundtrckrDAO
{
	/**
	 * Holds the Song that createStation builds; each createStation call replaces it, and the same
	 * object is attached to the returned Station.
	 */
	private Song song;
	private Friend friend;
	/**
	 * Holds the Station returned by the most recent createStation call; the next call overwrites
	 * it.
	 */
	private Station station;
	private Comment comment;
	private User user;
	/**
	 * One connection object serves every request made through this instance, so all calls share
	 * whatever session state it keeps.
	 */
	SoundtrckrConnection sConnection = new SoundtrckrConnection();

	/**
	 * Returned by returnServerMessage when the reply's "success" flag is true.
	 */
	public final static String SUCCESS = "success";
	/**
	 * Returned by returnServerMessage when the reply cannot be parsed or a failure reply has no
	 * "error" text.
	 */
	public static final String UNKNOWN_ERROR = "Unknown Error";

	/**
	 * Reads the boolean "success" member of a JSON reply. Any exception while parsing the text or
	 * reading the flag, such as a missing key or a body that is not JSON, is printed and gives
	 * false. This lets most callers pass a raw response straight in without parsing it themselves.
	 */
	public boolean SuccessCheck(String results) {
		try
		{
			JSONObject json = new JSONObject(results);
			if (json == null)
			{
				return false;
			}

			return json.getBoolean("success");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Hands the user straight to TwitterConnection's static login; this class adds no state or
	 * error handling of its own.
	 */
	public boolean loginTwitter(User user) {
		return TwitterConnection.LogIn(user);
	}

	/**
	 * Returns whatever Vector TwitterConnection supplies, unchanged.
	 */
	public Vector getTwitterFriends() {
		return TwitterConnection.getFriends();

	}

	/**
	 * Fills the given User in place from the user-info reply and returns that same object. If the
	 * request fails or the reply is not a success, the user comes back untouched. If a field is
	 * missing part way through, the fields set before it stay updated. For example, a reply
	 * without "pictureUrl" leaves id and both names changed but the full name not.
	 */
	public User getUserInfo(User user)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(
					sConnection.getUserInfoUrl(), true);

			// Checks the flag before the second parse so a failure reply never overwrites the
			// user's fields.
			if (SuccessCheck(results) == false)
				return user;
			JSONObject json = new JSONObject(results);

			user.setId(json.getInt("id"));
			user.setFirstName(json.getString("first"));

			user.setLastName(json.getString("last"));

			user.setOwnerImageURL(json.getString("pictureUrl"));

			user.setName(json.getString("fullname"));
			return user;

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return user;

	}
	/**
	 * Returns the stream for the song's URL, or null if opening it throws IOException.
	 */
	public InputStream getMP3Stream(Song song)
	{
		try
		{
			return sConnection.getSongMP3Stream(song.getUrl());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the connection throws, so callers must check the result before playing it.
	 */
	public SongStream getSongStream(Song song)
	{
		SongStream songS = null;

		try
		{
			songS = sConnection.getSongStreamViaHttpConnection(song.getUrl(),
					true, new Integer(0), new Integer(0));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return songS;
	}

	/**
	 * Unlike most methods here, request and parse failures propagate to the caller. The result is
	 * the reply's "success" flag.
	 */
	public boolean loginUser(User user) throws Exception
	{
		String results = sConnection.getViaHttpConnection(sConnection
				.getLoginAccountUrl(user), false);
		// Logs the login event as soon as the reply arrives, before it is parsed, so failed logins
		// are logged as well.
		sConnection.logGoogleAnalytics("User", "Login", "/ms/login");
		JSONObject json2 = new JSONObject(results);

		if (json2 != null)
			return json2.getBoolean("success");
		return false;
	}

	/**
	 * Only an IOException from the request is caught and turned into false; a reply that does not
	 * parse also gives false through SuccessCheck.
	 */
	public boolean logoutUser(User user)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getLogoutUrl(), true);
			return SuccessCheck(results);

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates a station for the chosen artist at the given coordinates and parses the reply in two
	 * tiers. stationId, name and createdTs must be present, or the method returns null. The rest
	 * is read in an inner try, so a missing song field returns the Station with only the fields
	 * set before it, and with no song or owner attached. ownerLocation is optional and is skipped
	 * when absent.
	 */
	public Station createStation(ArtistSearchResult result, double lat,
			double lng)
	{
		try
		{
			String str = sConnection.getViaHttpConnection(sConnection
					.getCreateStationUrl(result, lat, lng), true);
			// The event is logged before the reply is checked, so it is recorded even when
			// creation fails.
			sConnection.logGoogleAnalytics("Station", "Create_Station",
					"/ms/createstation");

			System.out.println("Created Station:" + str);
			// Both objects are stored in fields and replaced on every call.
			song = new Song();
			this.station = new Station();

			JSONObject json = new JSONObject(str);

			if (json == null)
			{
				return null;
			}
			station.setStationId(json.getInt("stationId"));
			station.setName(json.getString("name"));
			station.setCreatedTs(json.getString("createdTs"));

			try
			{

				// From here on, a missing key stops the remaining assignments but still lets the
				// partly filled station be returned.
				station.setNewStation(json.getBoolean("newstation"));
				station.setStationImageURL(json.getString("image"));
				song.setUrl(json.getString("play"));
				song.setTitle(json.getString("songname"));
				song.setArtist(json.getString("artist"));
				song.setArtworkUrl(json.getString("artwork"));
				song.setDuration(json.getString("duration"));
				song.setAlbum(json.getString("album"));
				// The song is attached only after all six song fields have been read. For example,
				// a reply without "album" yields a station that has its image but no song.
				station.setSong(song);
				try
				{
					station
							.setOwnerLocation(json.getString("ownerLocation"));

				} catch (Exception e)
				{

				}
				// The owner is the logged-in user from UIController; the server reply is not used
				// for it.
				station.setOwner(UIController.getUser());

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return station;
	}

	/**
	 * The reply is ignored and failures are only printed, so callers get no signal of whether the
	 * deletion happened.
	 */
	public void deleteStation(Station s)
	{
		try
		{
			sConnection.getViaHttpConnection(sConnection
					.getDeleteStationUrl(s), true);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * first (true for a station's first song) is passed through to the connection. The broadcast
	 * flag is copied onto the station first so that the request reflects the current UI state.
	 */
	public Song getNextSong(Station station, boolean first)
	{
		Song songObj = null;
		try
		{

			station.setIsBroadcast(UIController.isBroadcast());
			// The station passed in is modified (its broadcast flag) before the request is sent,
			// so the caller sees the change afterwards.
			String str = sConnection.getNextSong(station, first);

			JSONObject json = new JSONObject(str);

			songObj = new Song();
			// Song details are nested under "song"; the server's "name" becomes the title. Any
			// missing key abandons the song and returns null, never a partly filled Song.
			JSONObject json2 = json.getJSONObject("song");
			songObj.setAlbum(json2.getString("album"));
			songObj.setArtist(json2.getString("artist"));
			songObj.setDuration(json2.getString("duration"));
			songObj.setId(json2.getInt("id"));
			songObj.setTitle(json2.getString("name"));
			songObj.setUrl(json2.getString("url"));
			songObj.setArtworkUrl(json2.getString("artworkUrl"));
			return songObj;

		} catch (Exception nsle)
		{
			nsle.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns one ArtistSearchResult per array element, in server order. An empty array gives a
	 * zero-length array. If any element lacks "Result", "Id" or "Popularity", the whole call
	 * returns null rather than a partial array. For example, three results with the second missing
	 * "Popularity" gives null.
	 */
	public ArtistSearchResult[] searchForArtist(String query, int limit)
	{
		try
		{
			String jsonsong = sConnection.searchForArtist(query, limit);
			JSONArray json;
			if (jsonsong.startsWith("["))
			{

			}
			// the server answers with a bare array; wrap it so it parses as an object
			jsonsong = "{\"results\":" + jsonsong + "}";
			JSONObject jsondata = new JSONObject(jsonsong);
			json = jsondata.getJSONArray("results");

			if (json == null)
				return null;

			ArtistSearchResult[] artists = new ArtistSearchResult[json.length()];
			for (int j = 0; j < json.length(); j++)
			{
				JSONObject json2 = (JSONObject) json.get(j);
				ArtistSearchResult temp = new ArtistSearchResult();
				temp.setName(json2.getString("Result"));
				temp.setId(json2.getString("Id"));
				temp.setPopularity(json2.getInt("Popularity"));
				artists[j] = temp;
			}
			return artists;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lists a user's stations from the "stations" array. Each entry must carry name, id,
	 * ownerName, ownerId, createdTs, lastPlayedTs, ownerImage and image. One missing key throws
	 * JSONException, which is caught at the outer level, so the whole call returns null instead of
	 * a partial list. An empty array gives an empty Vector.
	 */
	public Vector getStations(User user)
	{
		try
		{
			final String msgs = " { "
					+
					"\"success\": true"
					+
					"\"stations\": [ "
					+
					"{"
					+
					"\"id\": 3423, "
					+
					"'x': 37.43, "
					+
					"'y': 33.32,"
					+
					"\"name\": \"yo mamma's station\","
					+
					"\"updatedTs\": 2009-12-03T02:22:11Z, "
					+
					"\"ownerName\", \"Some creator\","
					+
					"\"ownerId\": \"3432\",\"ownerImage\": \"http://yaddayada.com/image.png\","
					+ "}, " + "{ " + "\"id\": 3424,"
					+ "\"name\": \"yo daddy's station\"," +

					"\"updatedTs\": 2009-12-03T02:22:11Z, " +

					" } ]";

			String results = sConnection.getViaHttpConnection(sConnection
					.getStationsUrl(user.getId()), true);

			Vector stations = new Vector();

			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("stations");
			if (json != null)
			{

				for (int j = 0; j < json.length(); j++)
				{

					JSONObject json3 = (JSONObject) json.get(j);

					Station sTemp = new Station();

					sTemp.setName(json3.getString("name"));

					sTemp.setStationId(json3.getInt("id"));

					sTemp.setOwnerName(json3.getString("ownerName"));
					sTemp.setOwnerId(json3.getInt("ownerId"));
					sTemp.setCreatedTs(json3.getString("createdTs"));
					sTemp.setLastPlayedTs(json3.getString("lastPlayedTs"));
					sTemp.setOwnerImage(json3.getString("ownerImage"));
					sTemp.setStationImageURL(json3.getString("image"));
					// ownerLocation is optional; a station without it is still added, with the
					// location left unset.
					try
					{
						sTemp.setOwnerLocation(json3
								.getString("ownerLocation"));
					} catch (Exception exe)
					{

					}
					stations.addElement(sTemp);

				}
			}
			return stations;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	public void logGoogleAnalytics(String category, String action, String label)
	{
		sConnection.logGoogleAnalytics(category, action, label);
	}

	/**
	 * Fetches by station id but returns a Vector built the same way as getStations, except that
	 * ownerLocation is never read. A missing required key on any entry gives null for the whole
	 * call.
	 */
	public Vector getStationByID(int id)
	{
		try
		{
			final String msgs = " { "
					+
					"\"success\": true"
					+
					"\"stations\": [ "
					+
					"{"
					+
					"\"id\": 3423, "
					+
					"'x': 37.43, "
					+
					"'y': 33.32,"
					+
					"\"name\": \"yo mamma's station\","
					+
					"\"updatedTs\": 2009-12-03T02:22:11Z, "
					+
					"\"ownerName\", \"Some creator\","
					+
					"\"ownerId\": \"3432\",\"ownerImage\": \"http://yaddayada.com/image.png\","
					+ "}, " + "{ " + "\"id\": 3424,"
					+ "\"name\": \"yo daddy's station\"," +

					"\"updatedTs\": 2009-12-03T02:22:11Z, " +

					" } ]";

			String results = sConnection.getViaHttpConnection(sConnection
					.getStationByIdUrl(id), true);

			Vector stations = new Vector();

			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("stations");
			if (json != null)
			{

				for (int j = 0; j < json.length(); j++)
				{

					JSONObject json3 = (JSONObject) json.get(j);

					Station sTemp = new Station();

					sTemp.setName(json3.getString("name"));

					sTemp.setStationId(json3.getInt("id"));

					sTemp.setOwnerName(json3.getString("ownerName"));
					sTemp.setOwnerId(json3.getInt("ownerId"));
					sTemp.setCreatedTs(json3.getString("createdTs"));
					sTemp.setLastPlayedTs(json3.getString("lastPlayedTs"));
					sTemp.setOwnerImage(json3.getString("ownerImage"));
					sTemp.setStationImageURL(json3.getString("image"));
					stations.addElement(sTemp);

				}
			}
			return stations;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * If the request throws, results stays null and SuccessCheck turns that into false, so this
	 * method reports failure without throwing.
	 */
	public boolean updateAccount(User user)
	{
		String results = null;
		try
		{
			results = sConnection.getViaHttpConnection(sConnection
					.getUpdateAccountUrl(user), true);

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return SuccessCheck(results);
	}

	/**
	 * A request IOException reaches the caller; reply problems become a message string through
	 * returnServerMessage. The account-creation event is logged whether or not the server accepted
	 * it.
	 */
	public String createAccount(User user) throws IOException
	{
		String results = sConnection.getViaHttpConnection(sConnection
				.getCreateAccountUrl(user), false);
		logGoogleAnalytics("User", "CreatedAccount", "ms/createprofile");
		return returnServerMessage(results);
	}

	/**
	 * Maps a reply to one of three strings: SUCCESS when "success" is true, the server's "error"
	 * text when it is false, or UNKNOWN_ERROR when a JSONException is raised.
	 */
	public String returnServerMessage(String results)
	{
		try
		{
			JSONObject json = new JSONObject(results);
			if (json == null)
			{
				return UNKNOWN_ERROR;
			}
			if (json.getBoolean("success"))
			{
				return SUCCESS;
			}

			else
			{
				// A failure reply with no "error" key raises JSONException and falls through to
				// UNKNOWN_ERROR.
				return json.getString("error");
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return UNKNOWN_ERROR;
	}

	/**
	 * Unlike getStations, each entry is parsed in its own try. An entry missing a required key is
	 * skipped with a printed message carrying its index j, and the remaining stations are still
	 * returned. A missing ownerLocation defaults to "Here".
	 */
	public Vector getFriendsStations(User user)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getFriendsStationsUrl(user.getId()), true);

			Vector stations = new Vector();
			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("stations");
			if (json != null)
			{
				for (int j = 0; j < json.length(); j++)
				{
					JSONObject json3 = (JSONObject) json.get(j);
					String currentField = "name";
					try
					{

						Station sTemp = new Station();
						sTemp.setName(json3.getString("name"));
						sTemp.setStationId(json3.getInt("id"));
						sTemp.setOwnerName(json3.getString("ownerName"));
						sTemp.setOwnerId(json3.getInt("ownerId"));
						sTemp.setCreatedTs(json3.getString("createdTs"));
						sTemp.setLastPlayedTs(json3.getString("lastPlayedTs"));
						sTemp.setOwnerImage(json3.getString("ownerImage"));
						sTemp.setStationImageURL(json3.getString("image"));

						try
						{
							sTemp.setOwnerLocation(json3
									.getString("ownerLocation"));
						} catch (Exception exe)
						{
							sTemp.setOwnerLocation("Here");

						}

						stations.addElement(sTemp);
					} catch (Exception e)
					{
						System.out.println("Error is: " + currentField + " "
								+ j);

					}
				}
			}
			return stations;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Builds the list of friends the user follows from the "friends" array. A null reply gives an
	 * empty Vector, not null. Entries missing a required key are printed and skipped. Every Friend
	 * added is marked as following, and mostRecentStation is optional. recentArtists is joined
	 * with a trailing comma, so ["A","B"] becomes "A,B,".
	 */
	public Vector getFriendsFollowingStream()
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getFriendsStreamUrl(0), true);

			Vector friends = new Vector();
			if (results == null)
			{
				System.out.println("getFreidnsFollowingStream: data is null");
				return friends;
			}
			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("friends");
			if (json != null)
			{

				for (int j = 0; j < json.length(); j++)
				{
					try
					{
						Friend f = null;
						JSONObject json3 = (JSONObject) json.get(j);
						f = new Friend();

						f.setId(json3.getInt("id"));
						f.setName(json3.getString("name"));
						f.setFollowing(true);
						f.setOwnerImageURL(json3.getString("pictureUrl"));
						try
						{
							f.setMostRecentStation(json3
									.getInt("mostRecentStation"));
						} catch (Exception exe)
						{

						}
						f.setOnline(json3.getString("online"));
						JSONArray p = json3.getJSONArray("recentArtists");
						String artists = "";
						for (int i = 0; i < p.length(); i++)
						{
							artists = artists + p.getString(i) + ",";
						}
						f.setRecentArtists(artists);
						friends.addElement(f);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			return friends;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Same per-entry handling as getFriendsFollowingStream, but it reads the "followers" array. It
	 * does not set the following flag or read mostRecentStation. A null reply gives an empty
	 * Vector.
	 */
	public Vector getFriendsFollowedStream()
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getFriendsFollowedStreamUrl(0), true);

			Vector friends = new Vector();
			if (results == null)
			{
				System.out.println("getFriednsFollowedStream: data is null");
				return friends;
			}
			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("followers");
			if (json != null)
			{
				for (int j = 0; j < json.length(); j++)
				{
					try
					{
						Friend f = null;
						JSONObject json3 = (JSONObject) json.get(j);
						f = new Friend();
						f.setId(json3.getInt("id"));
						f.setName(json3.getString("name"));
						f.setOwnerImageURL(json3.getString("pictureUrl"));
						f.setOnline(json3.getString("online"));
						JSONArray p = json3.getJSONArray("recentArtists");
						String artists = "";
						for (int i = 0; i < p.length(); i++)
						{
							artists = artists + p.getString(i) + ",";
						}
						f.setRecentArtists(artists);
						friends.addElement(f);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			return friends;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Parses the stations near the given point, up to max, with the same field rules as
	 * getStations. Any exception, including one from an entry missing a key, gives null for the
	 * whole call.
	 */
	public Vector getNearbyStations(Geo geo, int max)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getNearbyStationsUrl(geo, max), true);

			Vector stations = new Vector();
			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("stations");
			if (json != null)
			{
				for (int j = 0; j < json.length(); j++)
				{

					JSONObject json3 = (JSONObject) json.get(j);

					Station sTemp = new Station();
					sTemp.setName(json3.getString("name"));
					sTemp.setStationId(json3.getInt("id"));
					sTemp.setOwnerName(json3.getString("ownerName"));
					sTemp.setOwnerId(json3.getInt("ownerId"));
					sTemp.setCreatedTs(json3.getString("createdTs"));
					sTemp.setLastPlayedTs(json3.getString("lastPlayedTs"));
					sTemp.setOwnerImage(json3.getString("ownerImage"));
					sTemp.setStationImageURL(json3.getString("image"));
					try
					{
						sTemp.setOwnerLocation(json3
								.getString("ownerLocation"));

					} catch (Exception exe)
					{

					}
					stations.addElement(sTemp);
				}
			}
			return stations;

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends a new tag for geo and, on a reply carrying a success flag and an "id", writes that id
	 * into geo and returns the same object. A reply without the flag or the id, or a failed
	 * request, gives null.
	 */
	public Geo addTag(Geo geo)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getAddTagUrl(geo), true);

			JSONObject json = new JSONObject(results);
			if (json == null)
			{
				return null;
			}
			try
			{
				json.getBoolean("success");

			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			geo.setId(json.getInt("id"));
			return geo;
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads each tag's x and y as ints into a new Geo. One malformed entry gives null for the
	 * whole call, while an empty array gives an empty Vector.
	 */
	public Vector getTags(User user)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getTagsUrl(user), true);

			Vector geo = new Vector();

			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("tags");
			if (json != null)
			{
				for (int j = 0; j < json.length(); j++)
				{

					JSONObject json3 = (JSONObject) json.get(j);

					Geo sTemp = new Geo();
					sTemp.setX(json3.getInt("x"));
					sTemp.setY(json3.getInt("y"));
					geo.addElement(sTemp);
				}
			}
			return geo;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Only IOException is caught; SuccessCheck handles bad or failing replies.
	 */
	public boolean updateTag(Geo geo)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getUpdateTagUrl(geo), true);
			return SuccessCheck(results);

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean deleteTag(Geo geo)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getDeleteTagUrl(geo), true);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Never returns null: the Vector exists before the try, and every exception is caught. A
	 * failure reply gives an empty list. A malformed entry stops parsing but keeps the comments
	 * already added. For example, if the third of five is bad, the first two come back.
	 */
	public Vector getComments(String type, String id)
	{
		Vector comments = new Vector();
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getCommentsURL(type, id), true);

			if (SuccessCheck(results) == false)
				return comments;

			JSONObject json2 = new JSONObject(results);
			JSONArray arr = json2.getJSONArray("comments");

			if (arr != null)
			{

				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject json3 = (JSONObject) arr.get(i);
					Comment c = new Comment();
					c.setComment(json3.getString("comment"));

					c.setOwnerImageURL(json3.getString("ownerImage"));
					c.setCreatedTs(json3.getString("createdTs"));
					comments.addElement(c);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return comments;

	}

	/**
	 * On success the server-assigned "id" is stored through setObject_id and the same Comment is
	 * returned. A false or missing flag, a missing id or a failed request gives null.
	 */
	public Comment addComment(Comment comment)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getAddCommentUrl(comment), true);

			JSONObject json = new JSONObject(results);
			if (json == null)
			{
				return null;

			}
			try
			{
				boolean success = json.getBoolean("success");
				if (!success)
				{
					return null;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			comment.setObject_id(json.getInt("id"));

			return comment;
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each of these comment operations sends one request and reports the reply's success flag,
	 * with any exception turned into false.
	 */
	public boolean updateComment(Comment comment)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getUpdateCommentUrl(comment), true);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean deleteComment(Comment comment)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getDeleteCommentUrl(comment), true);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Uses a separate inbox-delete URL from deleteComment; the result handling is the same.
	 */
	public boolean deleteInboxComment(Comment comment)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getDeleteInboxCommentUrl(comment), true);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean markComment(Comment comment)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getMarkCommentUrl(comment), true);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each entry must carry id, name, pictureUrl, mostRecentStation, online, a "recentArtists"
	 * object and an "artist" string. If any is missing, the whole call returns null. The owner
	 * argument is not passed to the request.
	 */
	public Vector getFriendsStream(User owner)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getFriendsStreamUrl(), true);

			Vector friends = new Vector();

			JSONObject json = new JSONObject(results);

			JSONArray json2 = json.getJSONArray("friends");
			if (json2 != null)
			{
				for (int j = 0; j < json2.length(); j++)
				{

					JSONObject json3 = (JSONObject) json2.get(j);

					Friend f = new Friend();
					f.setId(json3.getInt("id"));
					f.setName(json3.getString("name"));
					f.setOwnerImageURL(json3.getString("pictureUrl"));
					f.setMostRecentStation(json3.getInt("mostRecentStation"));
					f.setOnline(json3.getString("online"));
					json3.getJSONObject("recentArtists");
					f.setRecentArtists(json3.getString("artist"));
					friends.addElement(f);

				}
			}
			return friends;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Suggested friends need only id, name and pictureUrl. One entry lacking them gives null for
	 * the whole call.
	 */
	public Vector getSuggestedFriends()
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getSuggestedFriendsUrl(), true);
			Vector friends = new Vector();
			JSONObject json = new JSONObject(results);
			JSONArray json2 = json.getJSONArray("friends");
			if (json2 != null)
			{
				for (int j = 0; j < json2.length(); j++)
				{
					JSONObject json3 = (JSONObject) json2.get(j);
					Friend f = new Friend();
					f.setId(json3.getInt("id"));
					f.setName(json3.getString("name"));
					f.setOwnerImageURL(json3.getString("pictureUrl"));
					friends.addElement(f);

				}
			}
			return friends;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The email address goes into the URL builder, and the password is posted as a form parameter.
	 * The reply's "friends" array is parsed like getSuggestedFriends, with the same all-or-nothing
	 * handling of bad entries.
	 */
	public Vector getWebmailSuggestedFriends(String emailAddress,
			String password)
	{
		try
		{
			// The mail password is sent in the request body, not in the URL.
			Hashtable params = new Hashtable();
			params.put("password", password);
			String results = sConnection.postViaHttpConnection(sConnection
					.getWebmailSuggestedFriendsUrl(emailAddress, null),
					params);
			Vector friends = new Vector();
			JSONObject json = new JSONObject(results);
			JSONArray json2 = json.getJSONArray("friends");
			if (json2 != null)
			{
				for (int j = 0; j < json2.length(); j++)
				{
					JSONObject json3 = (JSONObject) json2.get(j);
					Friend f = new Friend();
					f.setId(json3.getInt("id"));
					f.setName(json3.getString("name"));
					f.setOwnerImageURL(json3.getString("pictureUrl"));
					friends.addElement(f);

				}
			}
			return friends;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the device's contact email addresses through PIMFacade. If none are returned (null),
	 * it gives null without contacting the server. Otherwise it posts them with filter set to
	 * "true" and parses the matching accounts from "users".
	 */
	public Vector findUsers()
	{
		try
		{
			Hashtable params = new Hashtable();
			String emails = PIMFacade.reteiveEmailAddresses();
			if (emails == null)
				return null;
			params.put("emails", emails);
			params.put("filter", "true");

			String results = sConnection.postViaHttpConnection(sConnection
					.getFindUsersUrl(), params);
			Vector friends = new Vector();
			JSONObject json = new JSONObject(results);
			JSONArray json2 = json.getJSONArray("users");
			if (json2 != null)
			{
				for (int j = 0; j < json2.length(); j++)
				{
					JSONObject json3 = (JSONObject) json2.get(j);
					Friend f = new Friend();
					f.setId(json3.getInt("id"));
					f.setName(json3.getString("name"));
					f.setOwnerImageURL(json3.getString("pictureUrl"));
					friends.addElement(f);
				}
			}
			return friends;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports the server's success flag; the User object is not modified.
	 */
	public boolean addFriend(User user)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getAddFriendUrl(user), true);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean deleteFriend(User user)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getDeleteFriendUrl(user), true);
			// Following is cleared once the request returns, before the reply is checked, so it is
			// cleared even when the server reports failure. It is not cleared if the request
			// throws.
			user.setFollowing(false);
			return SuccessCheck(results);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * The boundary string and raw bytes are passed unchanged to uploadPhoto; the result is the
	 * reply's success flag, and any exception gives false.
	 */
	public boolean uploadProfilePicture(String boundry, byte[] rawData)
	{

		String response = null;
		try
		{
			response = sConnection.uploadPhoto(boundry, rawData);
			return SuccessCheck(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Sends the current position and reports the success flag.
	 */
	public boolean reportLocation(Geo geo)
	{

		String response;
		try
		{
			response = sConnection.getViaHttpConnection(sConnection
					.getReportLocationUrl(geo), true);
			return SuccessCheck(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean shareTag(User user, Geo geo, String name)
	{
		String response;
		try
		{
			response = sConnection.getViaHttpConnection(sConnection
					.getShareTagUrl(user, geo, name), true);
			return SuccessCheck(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * ids is passed to the URL builder as one string, exactly as the caller formatted it.
	 */
	public boolean shareStation(String ids, Station station, String message)
	{
		String response;
		try
		{
			response = sConnection.getViaHttpConnection(sConnection
					.getShareStationUrl(ids, station, message), true);
			return SuccessCheck(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Registers the given device token with the server; false on any failure.
	 */
	public boolean updateIPhoneDeviceToken(String deviceToken) {
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getUpdateIPhoneDeviceTokenUrl(deviceToken), true);
			return SuccessCheck(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Removes the stored device token; false on any failure.
	 */
	public boolean deleteIPhoneDeviceToken() {
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getDeleteIPhoneDeviceTokenUrl(), true);
			return SuccessCheck(response);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The chat is opened from the logged-in user.
	 */
	public boolean newChat(String message)
	{
		try
		{
			// If no user is logged in, getUser() returns null and the NullPointerException is
			// caught, so the method returns false without sending anything.
			String response = sConnection.getViaHttpConnection(sConnection
					.getNewChatUrl(UIController.getUser().getId(), message), true);
			return SuccessCheck(response);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts a reply into the existing chat identified by chatId.
	 */
	public boolean ReplyToChat(int chatId, String message)
	{
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getReplyToChatUrl(chatId, message), true);
			return SuccessCheck(response);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Saves the location text together with its coordinates.
	 */
	public boolean addAddress(String location, Geo geo)
	{
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getAddAddressUrl(location, geo), true);
			return SuccessCheck(response);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	public boolean deleteAddress(int id)
	{
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getDeleteAddressUrl(id), true);
			return SuccessCheck(response);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Each address needs id, timestamp, x, y and locationTxt, with x and y wrapped in a new Geo.
	 * Any exception, including one from a single bad entry, gives null for the whole call.
	 */
	public Vector getAddresses()
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getAddressesUrl(), true);

			Vector addresses = new Vector();

			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("addresses");
			if (json != null)
			{
				for (int j = 0; j < json.length(); j++)
				{
					JSONObject json3 = (JSONObject) json.get(j);

					Address a = new Address();
					a.setId(json3.getInt("id"));
					a.setDate(json3.getString("timestamp"));
					Geo geo = new Geo();
					geo.setX(json3.getInt("x"));
					geo.setY(json3.getInt("y"));
					a.setGeo(geo);
					a.setLocationTxt(json3.getString("locationTxt"));

					addresses.addElement(a);
				}
			}
			return addresses;

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks the server to start password recovery for the address and returns its success flag.
	 */
	public boolean forgotPassword(String emailAddress)
	{
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getForgotPasswordUrl(emailAddress), true);
			return SuccessCheck(response);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same request pattern as forgotPassword, for the verification mail.
	 */
	public boolean resendVerification(String emailAddress)
	{
		try
		{
			String response = sConnection.getViaHttpConnection(sConnection
					.getResendVerificationUrl(emailAddress), true);
			return SuccessCheck(response);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Joins the station's recent artists into one string with ", " between names and none after
	 * the last, so ["A","B","C"] becomes "A, B, C". An empty array gives an empty string.
	 * IOException or JSONException gives null, while other exceptions reach the caller.
	 */
	public String getRecentStationArtists(int stationId, int maxRecords)
	{
		try
		{
			String results = sConnection.getViaHttpConnection(sConnection
					.getRecentStationArtistsUrl(stationId, maxRecords), true);
			JSONObject json2 = new JSONObject(results);
			JSONArray json = json2.getJSONArray("artists");
			StringBuffer sb = new StringBuffer();
			if (json != null)
			{
				int len = json.length();
				for (int j = 0; j < len; j++)
				{
					sb.append(json.getString(j));
					// The separator is added only when another name follows, which avoids a
					// trailing ", ".
					if (j + 1 < len)
						sb.append(", ");
				}
			}
			return sb.toString();

		} catch (IOException e)
		{
			return null;
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Returns the shortened link found at data.url in the reply. On any failure, it returns the
	 * input URL unchanged, so callers get a string back when the reply cannot be used.
	 */
	public String getShortenedURL(String url)
	{

		try
		{
			String results = sConnection.getShorteningURL(url);
			System.out.println(results);
			JSONObject json = new JSONObject(results);
			return ((json.getJSONObject("data")).getString("url"));

		} catch (Exception e)
		{
			e.printStackTrace();
			return url;
		}

	}

}
