/*
 * Wraps the server API behind one SoundtrckrConnection: each public method asks the connection for
 * a request URL, sends it, parses the JSON reply with org.json.me and copies the fields onto data
 * objects such as Station, Song, Friend, Geo, Comment and Address. Many write calls simply pass
 * the raw reply to SuccessCheck, which turns the reply's "success" flag into a boolean. Most
 * failures are caught here, the stack trace is printed, and the method returns null, false, an
 * empty Vector or a fallback value; loginUser and createAccount instead throw some exceptions to
 * the caller. UIController supplies the current user and the broadcast flag. createStation is the
 * only method that writes the shared currentStation and currentSong fields.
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

public class SoundtrckrDAO {

//****************************************************************************
//*************** Fields
//****************************************************************************
	
	// Connection to server
	private SoundtrckrConnection connection;
	/**
	 * Replaced by a new Song on every createStation call and attached to currentStation there, so
	 * both fields describe the most recently created station; no other method in this class writes
	 * them.
	 */
	private Song currentSong;
	private Station currentStation;
	/**
	 * Returned by returnServerMessage when the reply's "success" is true, so callers can tell
	 * success apart from a server error text by comparing against this constant.
	 */
	public static final String SUCCESS = "success";
	/**
	 * Returned by returnServerMessage when the reply cannot be parsed or has no "error" text to
	 * pass on.
	 */
	public static final String UNKNOWN_ERROR = "Unknown Error";

//****************************************************************************
//*************** Methods
//****************************************************************************	
	
	public SoundtrckrDAO() {
		// Built once per DAO; every request below goes through this same instance.
		connection = new SoundtrckrConnection();
	}
	
	/**
	 * Evaluates the success of a JSON string
	 * Returns whether the success was true or false
	 */
	public boolean SuccessCheck(String jsonInput) {
		// Starts false, so a null reply, malformed JSON, or a missing or non-boolean "success" all
		// come back as false instead of throwing; the many boolean methods below rely on this to
		// report a failed request as false.
		boolean success = false;
		try {
			JSONObject json = new JSONObject(jsonInput);
			success = json.getBoolean("success");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public boolean loginTwitter(User usr) {
		return TwitterConnection.LogIn(usr);
	}
	
	public Vector getTwitterFriends() {
		return TwitterConnection.getFriends();
	}	
	
	public User getUserInfo(User usr) {
		String jsonStr = "";
		try {				
			// The reply is parsed twice, once inside SuccessCheck and again below, because
			// SuccessCheck only returns the flag.
			jsonStr = connection.getViaHttpConnection(connection.getUserInfoUrl(), true);
			// An unsuccessful reply returns the same User object untouched; the method always
			// hands back the object it was given, never a new one.
			if (!SuccessCheck(jsonStr)) {return usr;}
			JSONObject json = new JSONObject(jsonStr);
			// Setters run in order, so if a key is missing partway the earlier values stay
			// applied. For example, a reply without "pictureUrl" leaves the id and first and last
			// names updated but not the image URL or the full name.
			usr.setId(json.getInt("id"));
			usr.setFirstName(json.getString("first"));
			usr.setLastName(json.getString("last"));
			usr.setOwnerImageURL(json.getString("pictureUrl"));
			usr.setName(json.getString("fullname"));								
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usr;
	}
	
	public InputStream getMP3Stream(Song song) {
		InputStream mp3stream = null;
		// Only IOException is caught, and it yields null; callers must check for null before
		// reading the stream.
		try {
			mp3stream = connection.getSongMP3Stream(song.getUrl());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mp3stream;
	}
	
	public SongStream getSongStream(Song song) {
		SongStream stream = null;				
		// Any exception from the request, not just I/O, is caught here and gives null.
		try {
			stream = connection.getSongStreamViaHttpConnection(song.getUrl(), true, new Integer(0), new Integer(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}	
	
	
	/***
	 *  Method to attempt log in
	 *  Sets up a connection with the SoundTrckr server, builds using a login Url
	 *  Returns true of the Json string comes back with success true
	 ***/
	public boolean loginUser(User usr) throws JSONException, IOException {
		// There is no try block here, so network and JSON failures reach the caller as exceptions
		// rather than as false.
		String jsonStr = connection.getViaHttpConnection(connection.getLoginAccountUrl(usr), false);
		// Analytics are logged after the request returns, whatever the server answered; they are
		// not logged if the request threw.
		connection.logGoogleAnalytics("User", "Login", "/ms/login");
		boolean success = false;
		JSONObject json = new JSONObject(jsonStr);
		// A reply without "success" throws JSONException to the caller. SuccessCheck would have
		// returned false in that case.
		success = json.getBoolean("success");
		return success;
	}
	
	
	public boolean logoutUser(User usr) {
		try {
			// Only IOException is caught; it and an unsuccessful reply both give false.
			return SuccessCheck(connection.getViaHttpConnection(connection.getLogoutUrl(), true));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	// Station
	public Station createStation(ArtistSearchResult artistSearchResult, double longitude, double latitude) {
		try {
			// A failure in the request or in the three required fields below (stationId, name,
			// createdTs) falls to the outer catch and returns null.
			String jsonStr = connection.getViaHttpConnection(connection.getCreateStationUrl(artistSearchResult, longitude, latitude), true);			
			connection.logGoogleAnalytics("Station", "Create_Station", "/ms/createstation");
			System.out.println("Created Station:" + jsonStr);
			// Fresh objects on every call, so a station returned earlier is not changed by a later
			// create.
			currentSong = new Song();
			currentStation = new Station();
			JSONObject json = new JSONObject(jsonStr);
			currentStation.setStationId(json.getInt("stationId"));
			currentStation.setName(json.getString("name"));
			currentStation.setCreatedTs(json.getString("createdTs"));
			// The remaining fields are optional as a group. The first missing key stops the rest,
			// but the station is still returned. For example, a reply lacking "artwork" leaves the
			// song with url, title and artist set, while duration, album, the song link and the
			// owner are never set.
			try{
				currentStation.setNewStation(json.getBoolean("newstation"));
				currentStation.setStationImageURL(json.getString("image"));
				currentSong.setUrl(json.getString("play"));
				currentSong.setTitle(json.getString("songname"));
				currentSong.setArtist(json.getString("artist"));
				currentSong.setArtworkUrl(json.getString("artwork"));
				currentSong.setDuration(json.getString("duration"));
				currentSong.setAlbum(json.getString("album"));
				currentStation.setSong(currentSong);
				// ownerLocation alone may be missing without skipping the owner assignment after
				// it.
				try {
					currentStation.setOwnerLocation(json.getString("ownerLocation"));
				} catch (Exception e) { }
				currentStation.setOwner(UIController.getUser());			 
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return currentStation;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void deleteStation(Station station) {
		try {
			connection.getViaHttpConnection(connection.getDeleteStationUrl(station), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Song getNextSong(Station station, boolean isInitial) {
		try {
			// The broadcast flag is copied from the UI state onto the station before the request
			// is built, so the station passed to the connection carries it.
			station.setIsBroadcast(UIController.isBroadcast());
			String jsonStr = connection.getNextSong(station, isInitial);
			JSONObject json = new JSONObject(jsonStr);
			Song mySong = new Song();
			// The song is nested under "song". If that object or any of its keys is missing, the
			// method returns null rather than a partly filled Song.
			JSONObject songJSON = json.getJSONObject("song");
			mySong.setAlbum(songJSON.getString("album"));
			mySong.setArtist(songJSON.getString("artist"));
			mySong.setDuration(songJSON.getString("duration"));
			mySong.setId(songJSON.getInt("id"));
			// The server's "name" key becomes the song title.
			mySong.setTitle(songJSON.getString("name"));
			mySong.setUrl(songJSON.getString("url"));
			mySong.setArtworkUrl(songJSON.getString("artworkUrl"));
			return mySong;
		} catch (Exception e) {
			e.printStackTrace();			
		}		
		return null;
	}
	
	
	public ArtistSearchResult[] searchForArtist(String artistName, int maxResults) {
		try {
			// grab the results from the server
			String jsonStr = connection.searchForArtist(artistName, maxResults);
			// the server returns a bare array, so wrap it in an object
			jsonStr = "{\"results\":" + jsonStr +"}";
			// For example, a reply of [{"Result":"X","Id":"7","Popularity":3}] becomes
			// {"results":[...]} and yields one result with name X, id "7" and popularity 3.
			JSONObject json = new JSONObject(jsonStr);			
			JSONArray resultsJSON = json.getJSONArray("results");									
			// getJSONArray throws when the key is missing, so that case reaches the catch and
			// returns null as well.
			if (resultsJSON == null) {
				return null;
			}			
			// The array is sized to the reply, so result i corresponds to JSON entry i and none
			// stays null.
			ArtistSearchResult[] artistResults = new ArtistSearchResult[resultsJSON.length()];
			
			// convert them to ArtistSearchResults
			for (int i = 0; i < resultsJSON.length(); i++) {			
			   // A non-object entry throws ClassCastException here, which discards the whole
			   // search and returns null.
			   JSONObject currentJson = (JSONObject) resultsJSON.get(i);
			   ArtistSearchResult artistResult = new ArtistSearchResult();
			   artistResult.setName(currentJson.getString("Result"));
			   artistResult.setId(currentJson.getString("Id"));
			   artistResult.setPopularity(currentJson.getInt("Popularity"));
			   artistResults[i] = artistResult;			   
			}
			return artistResults;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public Vector getStations(User user) {
		String jsonStr = "";
		try {				
			// Only JSON and I/O failures are caught in this method; any other runtime exception,
			// such as from a null user, reaches the caller.
			jsonStr = connection.getViaHttpConnection(connection.getStationsUrl(user.getId()), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray stationsJSON = json.getJSONArray("stations");
			if (stationsJSON != null) { 
				// Every key except ownerLocation is required. One bad entry aborts the whole list,
				// and the method returns null, not a partial Vector.
				for (int i=0;i<stationsJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) stationsJSON.get(i);
					Station station = new Station();
					station.setName(currentJson.getString("name"));
					station.setStationId(currentJson.getInt("id"));
					station.setOwnerName(currentJson.getString("ownerName"));
					station.setOwnerId(currentJson.getInt("ownerId"));
					station.setCreatedTs(currentJson.getString("createdTs"));
					station.setLastPlayedTs(currentJson.getString("lastPlayedTs"));
					station.setOwnerImage(currentJson.getString("ownerImage"));
					station.setStationImageURL(currentJson.getString("image"));
					// A station without ownerLocation keeps whatever default Station gives it.
					try {
						station.setOwnerLocation(currentJson.getString("ownerLocation"));
					} catch (Exception e) { }
					responseVector.addElement(station);																		
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}
	
	public void logGoogleAnalytics(String category, String action, String label) {		
		connection.logGoogleAnalytics(category, action, label);
	}
	
	public Vector getStationByID(int stationId) {
		String jsonStr = "";
		try {				
			// Same mapping as getStations, but ownerLocation is never read, and the result is
			// still a Vector even though it is looked up by one id.
			jsonStr = connection.getViaHttpConnection(connection.getStationByIdUrl(stationId), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray stationsJSON = json.getJSONArray("stations");
			if (stationsJSON != null) { 
				for (int i=0;i<stationsJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) stationsJSON.get(i);
					Station station = new Station();
					station.setName(currentJson.getString("name"));
					station.setStationId(currentJson.getInt("id"));
					station.setOwnerName(currentJson.getString("ownerName"));
					station.setOwnerId(currentJson.getInt("ownerId"));
					station.setCreatedTs(currentJson.getString("createdTs"));
					station.setLastPlayedTs(currentJson.getString("lastPlayedTs"));					
					station.setOwnerImage(currentJson.getString("ownerImage"));
					station.setStationImageURL(currentJson.getString("image"));
					responseVector.addElement(station);
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}

	public boolean updateAccount(User usr) {
		String jsonStr = null;		
		try {
			// An IOException leaves jsonStr null, which SuccessCheck turns into false.
			jsonStr = connection.getViaHttpConnection(connection.getUpdateAccountUrl(usr), true);			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return SuccessCheck(jsonStr);
	}
	
	public String createAccount(User user) throws IOException {
		// A network failure is thrown to the caller. Analytics are logged before the result is
		// known.
		String jsonStr = connection.getViaHttpConnection(connection.getCreateAccountUrl(user), false);
		logGoogleAnalytics("User", "CreatedAccount", "ms/createprofile");
		// The caller gets SUCCESS, the server's error text, or UNKNOWN_ERROR.
		return returnServerMessage(jsonStr);
	}
	
	public String returnServerMessage(String json) {
		boolean success = false;
		try {
			// For example, {"success":true} returns SUCCESS, {"success":false,"error":"X"} returns
			// "X", and a reply with success false but no "error" key falls through to
			// UNKNOWN_ERROR.
			JSONObject jsonObject = new JSONObject(json);
			success = jsonObject.getBoolean("success");			
			if (success) {
				return SUCCESS;
			} else {
				return jsonObject.getString("error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return UNKNOWN_ERROR;
	}
	
	public Vector getFriendsStations(User user) {
		String jsonStr = "";
		try {				
			jsonStr = connection.getViaHttpConnection(connection.getFriendsStationsUrl(user.getId()), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray friendsStationsJSON = json.getJSONArray("stations");
			if (friendsStationsJSON != null) { 
				for (int i=0;i<friendsStationsJSON.length();i++){
					JSONObject currentJson = (JSONObject) friendsStationsJSON.get(i);
					String currentStr = "name";
					// Each entry has its own try, so a malformed station is skipped with its index
					// printed and the rest are still returned.
					try {
					Station station = new Station();
					station.setName(currentJson.getString("name"));
					station.setStationId(currentJson.getInt("id"));
					station.setOwnerName(currentJson.getString("ownerName"));
					station.setOwnerId(currentJson.getInt("ownerId"));
					station.setCreatedTs(currentJson.getString("createdTs"));
					station.setLastPlayedTs(currentJson.getString("lastPlayedTs"));
					station.setOwnerImage(currentJson.getString("ownerImage"));
					station.setStationImageURL(currentJson.getString("image"));
					try {
						station.setOwnerLocation(currentJson.getString("ownerLocation"));
					} catch (Exception e) {
						// Here a missing ownerLocation is filled with "Here". The other station
						// lists leave it unset instead.
						station.setOwnerLocation("Here");
					}
					responseVector.addElement(station);		
					} catch (Exception e) {						
						System.out.println("Error is: " + currentStr + " " + i);
					}
				} 
			}				
			return responseVector;
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
		return null;
	}
	
	
	public Vector getFriendsFollowingStream() {
		String jsonStr = "";
		try {				
			// A null reply returns an empty Vector. null is returned only for JSON or I/O
			// failures, so callers can tell "no data" from "error".
			jsonStr = connection.getViaHttpConnection(connection.getFriendsStreamUrl(0), true);
			Vector responseVector = new Vector();
			if (jsonStr == null) {
				System.out.println("getFreidnsFollowingStream: data is null");
				return responseVector;
			}
			JSONObject json = new JSONObject(jsonStr);
			JSONArray friendsFollowingJSON = json.getJSONArray("friends");
			if (friendsFollowingJSON != null) { 
				for (int i=0;i<friendsFollowingJSON.length();i++){
					// Each friend has its own try, so one malformed entry is logged and skipped
					// rather than failing the list.
					try {						
						JSONObject currentJson = (JSONObject) friendsFollowingJSON.get(i);
						Friend friend = new Friend();
						friend.setId(currentJson.getInt("id"));
						friend.setName(currentJson.getString("name"));
						// Every entry of this list is marked as followed.
						friend.setFollowing(true);
						friend.setOwnerImageURL(currentJson.getString("pictureUrl"));
						try {
							// mostRecentStation is optional; without it the Friend keeps its
							// default.
							friend.setMostRecentStation(currentJson.getInt("mostRecentStation"));
						} catch (Exception e) { }
						friend.setOnline(currentJson.getString("online"));
						
						JSONArray recentArtistsJSON = currentJson.getJSONArray("recentArtists");
						String recentArtists = "";
						// The artist names are joined with a trailing comma: ["A","B"] gives
						// "A,B,", and an empty array gives "".
						for (int r = 0; r < recentArtistsJSON.length(); r++) {
							recentArtists = recentArtists + recentArtistsJSON.getString(r) + ",";
						}
						friend.setRecentArtists(recentArtists);
						responseVector.addElement(friend);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}		    
		return null;
	}
	
	public Vector getFriendsFollowedStream() {
		String jsonStr = "";			
		try {				
			jsonStr = connection.getViaHttpConnection(connection.getFriendsFollowedStreamUrl(0), true);
			Vector responseVector = new Vector();
			if (jsonStr == null) {
				System.out.println("getFriednsFollowedStream: data is null");
				return responseVector;
			}
			JSONObject json = new JSONObject(jsonStr);
			// This reads the "followers" key. Unlike the following stream, it sets no following
			// flag and no most recent station.
			JSONArray friendsFollowedJSON = json.getJSONArray("followers");
			if (friendsFollowedJSON != null) { 
				for (int i=0;i<friendsFollowedJSON.length();i++){
					try {					
						JSONObject currentJson = (JSONObject) friendsFollowedJSON.get(i);
						Friend friend = new Friend();
						friend.setId(currentJson.getInt("id"));
						friend.setName(currentJson.getString("name"));
						friend.setOwnerImageURL(currentJson.getString("pictureUrl"));
						friend.setOnline(currentJson.getString("online"));
						
						JSONArray recentArtistsJSON = currentJson.getJSONArray("recentArtists");
						String recentArtists = "";
						for (int r = 0; r < recentArtistsJSON.length(); r++) {
							recentArtists = recentArtists + recentArtistsJSON.getString(r) + ",";
						}
						friend.setRecentArtists(recentArtists);
						responseVector.addElement(friend);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}
	
	
	public Vector getNearbyStations(Geo geo, int rad) {		
		String jsonStr = "";
		try {				
			// All exceptions are caught here, so any failure, including a single bad station,
			// gives null.
			jsonStr = connection.getViaHttpConnection(connection.getNearbyStationsUrl(geo, rad), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray stationsJSON = json.getJSONArray("stations");
			if (stationsJSON != null) { 
				for (int i=0;i<stationsJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) stationsJSON.get(i);
					Station station = new Station();
					station.setName(currentJson.getString("name"));
					station.setStationId(currentJson.getInt("id"));
					station.setOwnerName(currentJson.getString("ownerName"));
					station.setOwnerId(currentJson.getInt("ownerId"));
					station.setCreatedTs(currentJson.getString("createdTs"));
					station.setLastPlayedTs(currentJson.getString("lastPlayedTs"));
					station.setOwnerImage(currentJson.getString("ownerImage"));
					station.setStationImageURL(currentJson.getString("image"));
					try {
						station.setOwnerLocation(currentJson.getString("ownerLocation"));
					} catch (Exception e) { }
					responseVector.addElement(station);		
				} 
			}				
			return responseVector;
		} catch (Exception e1) {
			e1.printStackTrace();			
		}		    
		return null;
	}
		
	
	public Geo addTag(Geo geoToTag) {		
		try {
			String jsonStr = connection.getViaHttpConnection(connection.getAddTagUrl(geoToTag), true);			
			// The Geo passed in is updated with the new id and returned; null means the tag was
			// not added.
			JSONObject json = new JSONObject(jsonStr);
			
			try {
				// This call only requires "success" to be present and boolean. Its value is not
				// compared, so the id is stored whenever "id" can be read.
				json.getBoolean("success");
				geoToTag.setId(json.getInt("id"));
				return geoToTag;																				
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Vector getTags(User user) {
		String jsonStr = "";
		try {				
			jsonStr = connection.getViaHttpConnection(connection.getTagsUrl(user), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			// Only the integer x and y of each tag are kept.
			JSONArray stationsJSON = json.getJSONArray("tags");
			if (stationsJSON != null) { 
				for (int i=0;i<stationsJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) stationsJSON.get(i);
					Geo geo = new Geo();
					geo.setX(currentJson.getInt("x"));
					geo.setY(currentJson.getInt("y"));
					responseVector.addElement(geo);		
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}
	
	public boolean updateTag(Geo geo) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getUpdateTagUrl(geo), true));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteTag(Geo geo) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getDeleteTagUrl(geo), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Vector getComments(String id, String type) {		
		// The Vector exists before the request, so this method always returns a Vector, never
		// null. It is empty when the request fails or the reply is unsuccessful.
		Vector responseVector = new Vector();
		try {
			String jsonStr = connection.getViaHttpConnection(connection.getCommentsURL(id, type), true);
			if(!SuccessCheck(jsonStr)) {
				return responseVector;
			}
			JSONObject json = new JSONObject(jsonStr);
			JSONArray stationsJSON = json.getJSONArray("comments");
			if (stationsJSON != null) { 
				// The catch sits outside the loop, so an entry that fails partway keeps the
				// comments already added and drops the rest.
				for (int i=0;i<stationsJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) stationsJSON.get(i);
					Comment comment = new Comment();
					comment.setComment(currentJson.getString("comment"));
					comment.setOwnerImageURL(currentJson.getString("ownerImage"));
					comment.setCreatedTs(currentJson.getString("createdTs"));
					responseVector.addElement(comment);		
				} 
			}	
		} catch (Exception  e) {
			e.printStackTrace();
		}			
		return responseVector;
	}
	
	public Comment addComment(Comment comment) {		
		try {
			String jsonStr = connection.getViaHttpConnection(connection.getAddCommentUrl(comment), true);			
			JSONObject json = new JSONObject(jsonStr);
			
			try {
				// The id is stored only when the server reports success; a false flag or a missing
				// key returns null.
				boolean success = json.getBoolean("success");
				if (success) {			
					comment.setObject_id(json.getInt("id"));
					return comment;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * As with the other update and delete calls below, any exception and any unsuccessful reply
	 * both give false.
	 */
	public boolean updateComment(Comment comment) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getUpdateCommentUrl(comment), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteComment(Comment comment) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getDeleteCommentUrl(comment), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteInboxComment(Comment comment) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getDeleteInboxCommentUrl(comment), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean markComment(Comment comment) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getMarkCommentUrl(comment), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Vector getFriendsStream(User user) {
		String jsonStr = "";
		try {				
			// Unlike getFriendsFollowingStream, this version requires "mostRecentStation" for
			// every friend, and a single bad entry makes the whole call return null.
			jsonStr = connection.getViaHttpConnection(connection.getFriendsStreamUrl(), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray friendsFollowingJSON = json.getJSONArray("friends");
			if (friendsFollowingJSON != null) { 
				for (int i=0;i<friendsFollowingJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) friendsFollowingJSON.get(i);
					Friend friend = new Friend();
					friend.setId(currentJson.getInt("id"));
					friend.setName(currentJson.getString("name"));					
					friend.setOwnerImageURL(currentJson.getString("pictureUrl"));
					friend.setMostRecentStation(currentJson.getInt("mostRecentStation"));					
					friend.setOnline(currentJson.getString("online"));
					// The friend's "recentArtists" object is required as well; its value is not
					// kept. If that key is missing, the whole call returns null.
					currentJson.getJSONObject("recentArtists");
					// The recent artists text comes from the friend's top-level "artist" string,
					// not from a joined list.
					friend.setRecentArtists(currentJson.getString("artist"));					
					responseVector.addElement(friend);
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}
	
	public Vector getSuggestedFriends() {
		String jsonStr = "";
		try {				
			// Suggested friends carry only id, name and picture; online status and recent artists
			// stay unset.
			jsonStr = connection.getViaHttpConnection(connection.getSuggestedFriendsUrl(), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray friendsFollowingJSON = json.getJSONArray("friends");
			if (friendsFollowingJSON != null) { 
				for (int i=0;i<friendsFollowingJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) friendsFollowingJSON.get(i);
					Friend friend = new Friend();
					friend.setId(currentJson.getInt("id"));
					friend.setName(currentJson.getString("name"));					
					friend.setOwnerImageURL(currentJson.getString("pictureUrl"));
					responseVector.addElement(friend);
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}	
	
	public Vector getWebmailSuggestedFriends(String email, String password) {
		String jsonStr = "";
		try {				
			// The email is passed to the URL builder; the password is sent in the POST body.
			Hashtable params = new Hashtable();
			params.put("password", password);
			jsonStr = connection.postViaHttpConnection(connection.getWebmailSuggestedFriendsUrl(email, null), params);
			Vector responseVector = new Vector();
			
			// The reply has the same shape as getSuggestedFriends and is mapped the same way.
			JSONObject json = new JSONObject(jsonStr);
			JSONArray friendsFollowingJSON = json.getJSONArray("friends");
			if (friendsFollowingJSON != null) { 
				for (int i=0;i<friendsFollowingJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) friendsFollowingJSON.get(i);
					Friend friend = new Friend();
					friend.setId(currentJson.getInt("id"));
					friend.setName(currentJson.getString("name"));					
					friend.setOwnerImageURL(currentJson.getString("pictureUrl"));
					responseVector.addElement(friend);
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}	
	
	
	public Vector findUsers() {
		String jsonStr = "";
		try {				
		    Hashtable contactHash = new Hashtable();
		    // The addresses come from the device contacts. If none are returned, the method gives
		    // null without sending any request.
		    String emails = PIMFacade.reteiveEmailAddresses();
		    if (emails == null) {
		    	return null;
		    }
		    contactHash.put("emails", emails);
		    // The filter flag is sent as the string "true" in the POST parameters.
		    contactHash.put("filter", "true");
			jsonStr = connection.postViaHttpConnection(connection.getFindUsersUrl(), contactHash);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			// Matches come back under "users", not "friends", but are mapped to Friend objects
			// like the suggestion lists.
			JSONArray friendsFollowingJSON = json.getJSONArray("users");
			if (friendsFollowingJSON != null) { 
				for (int i=0;i<friendsFollowingJSON.length();i++){ 
					JSONObject currentJson = (JSONObject) friendsFollowingJSON.get(i);
					Friend friend = new Friend();
					friend.setId(currentJson.getInt("id"));
					friend.setName(currentJson.getString("name"));					
					friend.setOwnerImageURL(currentJson.getString("pictureUrl"));
					responseVector.addElement(friend);
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}	
	
	public boolean addFriend(User user) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getAddFriendUrl(user), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean deleteFriend(User user) {
		try {
			String data = connection.getViaHttpConnection(connection.getDeleteFriendUrl(user), true);
			// The following flag is cleared as soon as the request returns, even if the server
			// then reports failure; it stays unchanged only if the request throws.
			user.setFollowing(false);
			return SuccessCheck(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean uploadProfilePicture(String filename, byte[] data) {
		try {
			// The upload reply is checked with the same "success" flag as the URL-based calls.
			return SuccessCheck(connection.uploadPhoto(filename, data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean reportLocation(Geo geo) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getReportLocationUrl(geo), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean shareTag(User user, Geo geo, String message) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getShareTagUrl(user, geo, message), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;					
	}
	
	public boolean shareStation(String emailAddress, Station station, String message) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getShareStationUrl(emailAddress, station, message), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;					
	}
	
	public boolean updateIPhoneDeviceToken(String deviceToken) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getUpdateIPhoneDeviceTokenUrl(deviceToken), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;					
	}
	
	public boolean deleteIPhoneDeviceToken() {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getDeleteIPhoneDeviceTokenUrl(), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;					
	}
	
	public boolean newChat(String message) {
		try {
			// The chat is tied to the current user's id from UIController. If there is no current
			// user, the exception is caught and the method returns false.
			return SuccessCheck(connection.getViaHttpConnection(connection.getNewChatUrl(UIController.getUser().getId(), message), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;					
	}
	
	public boolean ReplyToChat(int chatId, String message) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getReplyToChatUrl(chatId, message), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;					
	}	
	
	public boolean addAddress(String name, Geo geo) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getAddAddressUrl(name, geo), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}
	
	public boolean deleteAddress(int addressId) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getDeleteAddressUrl(addressId), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}
	
	public Vector getAddresses() {
		String jsonStr = "";
		try {				
			// This method catches every exception, so any failure gives null.
			jsonStr = connection.getViaHttpConnection(connection.getAddressesUrl(), true);
			Vector responseVector = new Vector();
			JSONObject json = new JSONObject(jsonStr);
			JSONArray addressesJSON = json.getJSONArray("addresses");
			if (addressesJSON != null) { 
				for (int i = 0; i < addressesJSON.length(); i++) { 
					JSONObject currentJson = (JSONObject) addressesJSON.get(i);					
					Address address = new Address();
					address.setId(currentJson.getInt("id"));
					address.setDate(currentJson.getString("timestamp"));
					// Each address gets its own Geo built from the integer x and y.
					Geo geo = new Geo();
					geo.setX(currentJson.getInt("x"));
					geo.setY(currentJson.getInt("y"));
					address.setGeo(geo);					
					address.setLocationTxt(currentJson.getString("locationTxt"));					
					responseVector.addElement(address);
				} 
			}				
			return responseVector;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {			
			e2.printStackTrace();			
		}
		return null;
	}
	
	public boolean forgotPassword(String email) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getForgotPasswordUrl(email), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}
	
	public boolean resendVerification(String email) {
		try {
			return SuccessCheck(connection.getViaHttpConnection(connection.getResendVerificationUrl(email), true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}	
	
	public String getRrecentStationArtists(int stationId, int maxResults) {
		String jsonStr = "";
		try {				
			// The URL is built with a fixed count of 3.
			jsonStr = connection.getViaHttpConnection(connection.getRecentStationArtistsUrl(stationId, 3), true);
			JSONObject json = new JSONObject(jsonStr);
			JSONArray artistsJSON = json.getJSONArray("artists");
			String artistList = "";
			if (artistsJSON != null) { 
				for (int i = 0; i < artistsJSON.length(); i++) {
					// The artists are joined with a trailing comma: ["A","B","C"] gives "A,B,C,".
					// An empty array gives "", while a failure gives null.
					artistList += artistsJSON.getString(i) + ",";
				}
			}				
			return artistList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return null;
	}
	
	public String getShortenedURL(String link) {
		try {
			// The shortened address is read from data.url. On any failure the original link is
			// returned, so the caller always has a usable string.
			String response = connection.getShorteningURL(link);
			System.out.println(response);
			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			return data.getString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return link;
	}
}
