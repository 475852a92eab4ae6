/*
 * Acts as a static hub for the application's screens and shared session state. Each show method
 * builds one screen bound to the midlet on first use, sets the screen to return to, and
 * initializes it, so later visits reuse the same object. It also holds the single audio player,
 * the data access object, the logged-in user, the last location and the broadcast and report flags
 * saved through RMSFacade. setMidlet must run before any show or player call, and setMainScreen
 * before image loading, UI-thread dispatch or exit; deallocate releases cached screens and the
 * player at shutdown.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Geo;
import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.MainScreen;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.settings.AboutUI;
import com.quavato.soundtrckr.midlet.ui.settings.AddressBookFollowUI;
import com.quavato.soundtrckr.midlet.ui.settings.AddressBookInviteUI;
import com.quavato.soundtrckr.midlet.ui.settings.ApplicationSettingsUI;
import com.quavato.soundtrckr.midlet.ui.settings.EditProfileUI;
import com.quavato.soundtrckr.midlet.ui.settings.FacebookInviteUI;
import com.quavato.soundtrckr.midlet.ui.settings.FacebookLoginUI;
import com.quavato.soundtrckr.midlet.ui.settings.SettingsInviteUI;
import com.quavato.soundtrckr.midlet.ui.settings.SettingsUI;
import com.quavato.soundtrckr.midlet.ui.settings.TwitterInviteUI;
import com.quavato.soundtrckr.midlet.ui.settings.TwitterLoginUI;
import com.quavato.soundtrckr.midlet.ui.settings.WebMailFollowUI;
import com.quavato.soundtrckr.midlet.ui.settings.WebMailInviteUI;
import com.quavato.soundtrckr.midlet.ui.settings.WebMailLoginUI;
import com.quavato.soundtrckr.midlet.ui.widgets.BlackScreen;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.location.Coordinates;

import org.eclipse.ercp.swt.mobile.MobileDevice;
import org.eclipse.ercp.swt.mobile.Screen;
import org.eclipse.swt.graphics.Image;

/**
 * This is the main controller to load all of the different UI elements.  It
 * abstracts out the loading of unique UI elements by removing all of the load
 * logic into this class.
 */
@SuppressWarnings("unchecked")
public class UIController
{
	/**
	 * Passed to every screen constructor and also used for application properties and
	 * platformRequest calls.
	 */
	private static SoundtrckrMidlet midlet;
	private static SoundtrckrLogin login;
	/**
	 * One shared player for the whole application, picked by createPlayer on first use.
	 */
	private static SPlayer player;
	private static StationsUI stations;
	private static CreateStationUI createStation;
	private static MyStationsUI myStations;
	private static MyFriendsUI myFriends;
	private static MainScreen mainScreen;
	/**
	 * Created lazily by getSoundtrckrDAO. Several methods below read this field directly instead
	 * of calling the getter, so they rely on it having been created earlier.
	 */
	private static SoundtrckrDAO dao;
	private static NearbyStationsUI nearbyStations;
	private static User user;
	private static Friend friend;
	private static PersonalDetailsUI personalDetails;
	private static StationDetailUI stationDetail;
	private static PeopleUI people;
	private static SettingsUI settings;
	private static EditProfileUI editProfile;
	private static SettingsInviteUI settingsInvite;
	private static CreateProfileUI createProfile;
	private static TwitterLoginUI twitterLogin;
	private static TwitterInviteUI twitterInvite;
	private static AddressBookInviteUI addressBookInvite;
	private static AboutUI about;
	private static ShareUI share;
	private static AddressBookFollowUI addressBookFollow;
	private static WebMailFollowUI webMailFollow;
	private static WebMailInviteUI webMailInvite;
	private static FacebookInviteUI facebookInvite;
	private static ApplicationSettingsUI applicationSettings;
	/**
	 * Last coordinates accepted by setLocation. While it is null, getLocation returns a fixed
	 * default instead.
	 */
	private static Coordinates location;
	
	/**
	 * Mirror the two stored application settings. loadApplicationSettings fills them and the
	 * setters write both back together.
	 */
	private static boolean broadcast;
	private static boolean reported;
	
	private static BlackScreen blackScreen;
	private static FacebookLoginUI facebookLogin;
	/**
	 * Created on the first addSong call, so it stays null until a song is added.
	 */
	private static Stack recentSongs;
	
	/**
	 * @return the midlet
	 */
	public static SoundtrckrMidlet getMidlet()
	{
		return midlet;
	}

	/**
	 * @param midlet the midlet to set
	 */
	
	public static void setMidlet(SoundtrckrMidlet midlet)
	{
		UIController.midlet = midlet;
	}
	
	/**
	 * initialize runs on every call, not only after creation, so each visit goes through the
	 * screen's setup again.
	 */
	public static SoundtrckrLogin showLogin()
	{
		if (login == null)
		{
			login = new SoundtrckrLogin(midlet);			
			
		}
		
		login.initialize();
		
		return login;
	}

	
	/**
	 * @param login the login to set
	 */
	public static void setLogin(SoundtrckrLogin login)
	{
		UIController.login = login;
	}

	
	/**
	 * Chooses one of four player classes, first by platform and then by the mp3 property. For
	 * example, Platform "S60" with mp3 "false" gives SoundtrckrS60PlayerMP4. The choice is made
	 * once, so later property changes do not swap the player.
	 */
	private static SPlayer createPlayer() 
	{
		if (player == null)
		{
			if (isS60())
			{
				if(useMP3())
					player = new SoundtrckrS60Player(midlet);
				else
					player = new SoundtrckrS60PlayerMP4(midlet);
				
			}
			else  
			{
				if(useMP3())
					player = new SoundtrckrPlayer(midlet);
				else 
					player = new SoundtrckrPlayerMP4(midlet);
			}
		}
		
		return player;
	}
	
	/**
	 * initialize runs before setStation, so the station is set on a player that has already been
	 * prepared.
	 */
	public static SPlayer getPlayer(Station station) 
	{
		if (player == null)
			createPlayer();
		player.initialize();
		player.setStation(station);
		return player;
	}

	/**
	 * Returns null only when no player has been created or set, whatever the playback state.
	 */
	public static Station getCurrentStation()
	{
		if (player != null)
			return player.getStation();
		return null;
	}
	
	/**
	 * @param player the player to set
	 */
	
	public static void setPlayer(SPlayer player)
	{
		UIController.player = player;
	}

	
	/**
	 * Reports only whether the shared player object exists.
	 */
	public static boolean isPlayerActive()
	{
		if (player != null)
			return true;
		
		return false;
	}
	
	
	public static StationsUI showStations()
	{
		if (stations == null)
		{
			stations = new StationsUI(midlet);
		}
		
		stations.initialize();
		
		return stations;
	}

	
	public static SoundtrckrDAO getSoundtrckrDAO()
	{
		if (dao == null)
			dao = new SoundtrckrDAO();
		
		return dao;
	}
	
	/**
	 * @param stations the stations to set
	 */
	public static void setStations(StationsUI stations)
	{
		UIController.stations = stations;
	}
	
	public static CreateStationUI showCreateStation()
	{
		if (createStation == null)
		{
			createStation = new CreateStationUI(midlet);
		}
		
		createStation.initialize();
		
		return createStation;
	}
	
	/**
	 * setLast comes before initialize so the screen knows its back target during setup, and
	 * showFriends runs after setup to fill in the list.
	 */
	public static MyFriendsUI showMyFriends(SoundtrckrAbstractUI last)
	{
		if (myFriends == null)
			myFriends = new MyFriendsUI(midlet);
		
		myFriends.setLast(last);
		
		myFriends.initialize();
				
		myFriends.showFriends();
		
		return myFriends;
	}
	
	public static void showMyStations()
	{
		
		
		if (myStations == null)
			myStations =  new MyStationsUI(midlet);
		
		myStations.initialize();
		
		
		myStations.showStations();
	}
	
	/**
	 * @return the last reported location, or a fixed default location if none
	 */
	
	public static Coordinates getLocation()
	{
		if (location == null)
			return new Coordinates(37.778153, -122.407809, 10);
		else
			return location;
	}

	/**
	 * Logs out the current user on the server through the getter, which creates the DAO if needed,
	 * then ends the Facebook session and clears the locally stored login.
	 */
	public static void logoutUser()
	{
		UIController.getSoundtrckrDAO().logoutUser(user);
		FacebookFacade.logOut();
		RMSFacade.Logout();
	}
	
	/**
	 * A null location is ignored. When reporting is off, the location is neither kept nor sent, so
	 * getLocation keeps returning the previous value or the default. The Geo x value takes the
	 * latitude and y takes the longitude.
	 */
	public static void setLocation( Coordinates loc)
	{
		if (loc == null)
			return;
		
		
		if (!reported)
			return;
		
		location = loc;
		
		Geo geo = new Geo();
		
		geo.setX( loc.getLatitude());
		geo.setY( loc.getLongitude());
		
		
		UIController.getSoundtrckrDAO().reportLocation( geo);
		
		
	}
	
	public static void showNearbyStations()
	{
			
		if (nearbyStations == null)
		{
			nearbyStations = new NearbyStationsUI(midlet);			
		}
		
		nearbyStations.initialize();
		
	}

	
	/**
	 * Uses the same lazy player setup as getPlayer, but builds the station from an artist search
	 * result and then logs an analytics event with the artist's name.
	 */
	public static void createStation(ArtistSearchResult artist)
	{
		if (player == null)
			createPlayer();
		player.initialize();
		player.setStationFromArtist(artist);
		logGoogleAnalytics("Station", "Created", artist.getName());
	}
	
	
	/**
	 * @param createStation the createStation to set
	 */
	public static void setCreateStation(CreateStationUI createStation)
	{
		UIController.createStation = createStation;
	}
	
	/**
	 * @param mainScreen the mainScreen to set
	 */
	public static void setMainScreen(MainScreen mainScreen)
	{
		UIController.mainScreen = mainScreen;
	}

	/**
	 * On S60 the full deallocate runs, which also saves the location. Elsewhere only the current
	 * stream is stopped. The main screen is exited last either way.
	 */
	public static void exitApp()
	{
		if (isS60())
		{
			deallocate();
		}
		else
		{
			if (player != null)
				player.stopCurrentPlayer();
		}
			
		
		mainScreen.exit();
			
	}

	/**
	 * The path is resolved from the classpath root with a leading slash added, so "icons/play.png"
	 * becomes "/icons/play.png". Any failure, including a missing resource, prints the path and
	 * returns null, which callers must handle.
	 */
	public static Image getImage(String path)
	{
		try
		{
			return new Image(mainScreen.getDisplay(), 
					(UIController.class.getResourceAsStream("/" + path)));
		}
		catch (Exception e) 
		{
			System.out.println("Wrong Path: " + path);
		}
		return null;
	}
	
	
	
	/**
	 * asyncExec queues the task on the SWT UI thread and returns without waiting. The task is
	 * dropped silently when there is no main screen or its display is disposed.
	 */
	public static synchronized void executeInUIThread(Runnable task) 
	{
		if (mainScreen == null || mainScreen.getDisplay().isDisposed())
			return;
			try
			{
				mainScreen.getDisplay().asyncExec(task);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	
	/**
	 * Applies the same orientation value to every screen. Because the try wraps the whole loop, an
	 * exception on one screen also skips the screens after it.
	 */
	public static void allowLandscape( boolean enabled)
	{
		  try 
		  {
		            Screen[] screens =  MobileDevice.getMobileDevice().getScreens();
		            if(screens!= null) 
		            {
		              for(int i = 0; i < screens.length; i++) 
		              {
		            	  if(enabled)
		            		  screens[i].setOrientation(1);
		            	  else
		            		  screens[i].setOrientation(0);  
		          
		                  
		              }
		             }
		   } 
		   catch(Exception e) 
		   {
			   e.printStackTrace();
		  }
	}
	
	
	
	/**
	 * @return the user
	 */
	public static User getUser()
	{
		return user;
	}

	/**
	 * @param user the user to set
	 */
	public static void setUser(User user)
	{
		UIController.user = user;
	}

	/**
	 * @return the friend
	 */
	public static Friend getFriend()
	{
		return friend;
	}

	/**
	 * @param friend the friend to set
	 */
	public static void setFriend(Friend friend)
	{
		UIController.friend = friend;
	}

	/**
	 * setPerson comes before initialize so the screen is set up for the given person.
	 */
	public static PersonalDetailsUI showPersonDetail(User person, SoundtrckrAbstractUI last)
	{
		if (personalDetails == null)
		{
			personalDetails= new PersonalDetailsUI(midlet);
		}
		
		personalDetails.setLast(last);
		personalDetails.setPerson(person);
		personalDetails.initialize();
		
		return personalDetails;
	}

	/**
	 * Unlike most show methods, this one sets no back target; only the station changes between
	 * visits.
	 */
	public static void showStationDetail(Station station)
	{
		if (stationDetail == null)
		{
			stationDetail = new StationDetailUI(midlet);
		}
	
		stationDetail.setStation(station);
		stationDetail.initialize();
	}
	
	/**
	 * Opens the cached people screen, creating it on first use.
	 */
	public static void SuggestedFriends()
	{
		if (people == null)
		{
			people = new PeopleUI( midlet);
		}
		
		people.initialize();
	}
	
	/**
	 * Does nothing when no player has been created yet.
	 */
	public static void showPlayer()
	{
		if (player != null)
			player.open();
	}
	
	
	/**
	 * Reuses the cached settings screen and records the screen to return to.
	 */
	public static void showSettings( SoundtrckrAbstractUI last)
	{
		if (settings == null)
		{
			settings = new SettingsUI(midlet);
		}
		
		settings.initialize();
		settings.setLast(last);
		
	}
	
	/**
	 * A null last keeps the back target from an earlier visit instead of clearing it.
	 */
	public static void showEditProfile( SoundtrckrAbstractUI last)
	{
		if (editProfile == null)
		{
			editProfile = new EditProfileUI(midlet);
		}
		if (last != null)
			editProfile.setLast(last);
		editProfile.initialize();
		
	}
	
	public static void showCreateProfileUI()
	{
		if (createProfile == null)
		{
			createProfile = new CreateProfileUI( midlet);
		}
		
		createProfile.initialize();
	}
	
	public static void showInviteSettings( SoundtrckrAbstractUI last)
	{
		if (settingsInvite == null)
		{
			settingsInvite = new SettingsInviteUI( midlet);
		}
		
		settingsInvite.setLast(last);
		
		settingsInvite.initialize();
	}
	
	
	/**
	 * Builds a new screen on every call instead of caching one, so each instance keeps the mail
	 * type it was created with.
	 */
	public static void showWebMailLoginUI( SoundtrckrAbstractUI last, int webMailType)
	{
		WebMailLoginUI webMailLogin = new WebMailLoginUI(midlet,webMailType);
		
		webMailLogin.setLast(last);
		webMailLogin.initialize();
	}
	
	
	/**
	 * The credentials go straight to the friend fetch, which runs after the screen has been
	 * initialized.
	 */
	public static void showWebFriends( SoundtrckrAbstractUI last,String user, String pass)
	{
		if (webMailFollow == null)
		{
			webMailFollow = new WebMailFollowUI( midlet);
		}
		
		webMailFollow.setLast(last);
		
		webMailFollow.initialize();
		
		
		webMailFollow.getFriends(user, pass);
	}
	
	
	/**
	 * The friend list is handed over after initialize, so it is set on a screen that is already
	 * prepared.
	 */
	public static void showWebMailInviteUI( SoundtrckrAbstractUI last, Vector friends)
	{
		if (webMailInvite == null)
		{
			webMailInvite = new WebMailInviteUI( midlet);
		}
		
		webMailInvite.setLast(last);
		
		webMailInvite.initialize();
		
		webMailInvite.setFriends( friends);
	}
	
	
	
	public static void showTwitterFriends(SoundtrckrAbstractUI last)
	{
		if (twitterInvite == null)
		{
			twitterInvite = new TwitterInviteUI( midlet);
		}
		
		twitterInvite.setLast(last);
		
		twitterInvite.initialize();
		
		twitterInvite.getFriends();
	}
	
	public static void showAddressBookInviteUI(SoundtrckrAbstractUI last)
	{
		if (addressBookInvite == null)
		{
			addressBookInvite = new AddressBookInviteUI(midlet);
		}
		
		addressBookInvite.setLast(last);
		
		addressBookInvite.initialize();
		
		addressBookInvite.getFriends();
	}
	
	public static void showAddressBookFollowUI(SoundtrckrAbstractUI last)
	{
		if (addressBookFollow == null)
		{
			addressBookFollow = new AddressBookFollowUI(midlet);
		}
		
		addressBookFollow.setLast( last);
		addressBookFollow.initialize();
		
		addressBookFollow.getFriends();
	}
	
	/**
	 * cleanup swallows each screen's errors and player errors are swallowed here too, so one
	 * failure does not stop the rest. Dropping the DAO makes the next getter build a fresh one.
	 * The location is saved to RMS and then cleared, so getLocation returns the default until a
	 * new report.
	 */
	public static void deallocate()
	{
		cleanup(login);
		try
		{
			if (player != null)
			{
				player.deallocatePlayers();
				player.deallocate();
			}
		}
		catch (Exception e){}
		cleanup(stations);
		cleanup(createStation);
		cleanup(myStations);
		cleanup(myFriends);
		dao = null;
		cleanup( nearbyStations);
		cleanup( personalDetails);
		cleanup( stationDetail);
		cleanup( people);
		cleanup(settings);
		cleanup( settingsInvite);
		cleanup( about);
		cleanup( share);
		cleanup (twitterLogin);
		
		RMSFacade.setLocation(location);
		location = null;
	}
	
	/**
	 * Accepts null and ignores any exception from the screen's own deallocate.
	 */
	public static void cleanup(SoundtrckrAbstractUI ui)
	{
		if (ui == null)
			return;
		
		try
		{
			ui.deallocate();
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Builds a station link from the station id, shortens it through the DAO, and puts the user's
	 * and station's names into a mailto subject and body. The URI is handed to the platform, a
	 * failure is only printed, and the analytics event is logged either way. Both the user and the
	 * DAO field must already be set.
	 */
	public static void sendStationEmail( Station station)
	{
		
		String q = "=" + station.getStationId();
		String url  = dao.getShortenedURL("http://www.radioapp.example/app/station-ext-ref?id" + q);
		
		String welcome = "mailto: ?"+"+subject="+user.getName()+
		" shared a Soundtracker station with you&body=Hey! " +
		user.getName() + " thinks you might like " +
		station.getName() + " on soundtracker. " +
		"Check it out here: " +
		"\n\n" +
		url +
		" \n\n";
		
		try
		{
			midlet.platformRequest(welcome);
		}
		catch (ConnectionNotFoundException e)
		{
			e.printStackTrace();
		}
		logGoogleAnalytics("Share", "ShareStationEmail", station.getName());
	}
	
	/**
	 * Sends a fixed address with a fixed subject, and a body of blank lines followed by a phone
	 * line, to the platform mail handler.
	 */
	public static void sendFeedbackEmail()
	{
		StringBuffer url = new StringBuffer();
		
		url.append("mailto:feedback@radioapp.example");

		url.append("?");
		url.append("subject");
		url.append("=");
		url.append("Feedback about Soundtrckr");
		url.append("&");
		url.append("body");
		url.append("=");
		url.append("\n");
		url.append("\n");
		url.append("\n");
		url.append("\n");
		url.append("\n");
		url.append("Phone:");
		url.append("N8 v1.0");
		
		try
		{
			midlet.platformRequest(url.toString());
		}
		catch (ConnectionNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Compares the Platform application property without regard to case, so "S60" and "s60" both
	 * match.
	 */
	public static boolean isS60()
	{
		if (midlet.getAppProperty("Platform").equalsIgnoreCase("s60"))
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Each screen has its own try, so a failure on one screen does not skip the others. The value
	 * used when enabled is the one allowLandscape uses when disabled.
	 */
	public static void setPortraitOrientation(boolean enabled)
	{
		Screen screens[] =  MobileDevice.getMobileDevice().getScreens();
		
		
	   if(screens!= null) 
	   {
	         for(int i = 0; i < screens.length; i++) 
	         {
	             try
	             {
		        	 if (enabled)
		        		 screens[i].setOrientation(0);
		        	 else
		        		 screens[i].setOrientation(1);
	             }
	             catch (Exception e)
	             {
	            	 e.printStackTrace();
	             }
	             
	             
	         }
	   }
	}
	
	/**
	 * Reuses the cached Twitter login screen and sets its back target before setup.
	 */
	public static void showTwitterSettings( SoundtrckrAbstractUI last)
	{
		if (twitterLogin == null)
			twitterLogin = new TwitterLoginUI( midlet);
		
		twitterLogin.setLast(last);
		
		twitterLogin.initialize();
	}
	
	/**
	 * Reuses the cached Facebook login screen and sets its back target before setup.
	 */
	public static void showFBSettings ( SoundtrckrAbstractUI last)
	{
		if ( facebookLogin == null)
			facebookLogin = new FacebookLoginUI( midlet);
		
		facebookLogin.setLast( last);
		
		facebookLogin.initialize();
	}
	
	
	
	/**
	 * Reuses one cached black screen and sets its back target before setup.
	 */
	public static void showBlackScreen( SoundtrckrAbstractUI last)
	{
		if (blackScreen == null)
		{
			blackScreen = new BlackScreen(midlet);
		}
		
		blackScreen.setLast(last);
		blackScreen.initialize();
	}

	
	
	/**
	 * Starts the orientation engine. Currently does nothing.
	 */
	
	public static void startOrientationEngine()
	{
	}
	
	/**
	 * Stops the orientation observer. Currently does nothing.
	 */
	
	public static void stopOrientationObserver()
	{
	}
	
	/**
	 * Reuses the cached about screen and sets its back target before setup.
	 */
	public static void showAboutUI( SoundtrckrAbstractUI last)
	{
		if (about == null)
		{
			about = new AboutUI(midlet);
		}
		
		about.setLast(last);
		
		about.initialize();
	}
	
	
	
	
	/**
	 * Any exception from the platform request is printed and not passed on.
	 */
	static void launchExternalUrl( String url)
	{
		try
		{
			midlet.platformRequest(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the DAO field directly, so the DAO must already exist.
	 */
	static void deleteStation( Station station)
	{
		dao.deleteStation(station);
	}
	
	/**
	 * Also relies on the DAO field having been created earlier.
	 */
	static void addFriend( User friend)
	{
		dao.addFriend(friend);
	}
	
	/**
	 * Builds the share message from the user's name and the station's name, sends it through the
	 * DAO, then logs the share.
	 */
	static void shareStation( String email, Station station)
	{
		String msg = user.getName() + " would like to share " + station.getName() +" station with you";
		/* service call */
		
		dao.shareStation(email, station, msg);
		logGoogleAnalytics("Share", "ShareStationSoundtrckr", station.getName());
	}
	
	/**
	 * Delegates to the DAO field, so every caller depends on the DAO having been created first.
	 */
	public static void logGoogleAnalytics(String category, String action, String label)
	{
		dao.logGoogleAnalytics(category, action, label);
	}
	
	
	/**
	 * The station reaches the constructor only on first creation. Later calls assign the field
	 * directly, so the cached screen shows the station just passed.
	 */
	public static void showShareUI( Station station)
	{
		if (share == null)
		{
			share = new ShareUI(midlet, station);
		}
		share.station = station;
		share.initialize();
	}

	
	/**
	 * Puts the recipient address, a space, then the query, with a subject and body built from the
	 * user's name and a web link carrying the user's id. Any failure is printed.
	 */
	public static void sendInviteEmail(String addr)
	{
		StringBuffer url = new StringBuffer();
		
		url.append("mailto:");
		url.append(addr);
		url.append(" ");

	
		url.append("?");
		url.append("subject");
		url.append("=");
		url.append(user.getName());
		url.append(" wants you to join Soundtracker");
		url.append("&");
		url.append("body");
		url.append("=");
		url.append("Hey! " + user.getName());
		url.append(" invited you to " +
				"join soundtrckr, a free music streaming service where " +
				"you can listen to more than 8 million songs, " +
				"create & share personal radio stations, and " +
				"play music with friends in real time. \n" +
				"\b" +
				"Download the soundtracker app for the " +
				"iPhone, iPad or the iPod Touch: \n" +
				" \n" +
				"http://itunes.com/apps/soundtrckr " +
				"\n" +
				" \n" +
				"Try it out on the web: \n" + 
				" \n " +
				"http://www.radioapp.example/app/profile?login=emailregistration&userId=" +
				user.getId() +
				" \n" + " " +
				"\n" +
				" Thanks, we hope you like it!" +
				" \n" +
				" \n" +
				" -the soundtracker team");
		
		try
		{
			midlet.platformRequest(url.toString());
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Reuses the cached application settings screen and sets its back target before setup.
	 */
	public static void showApplicationSettings( SoundtrckrAbstractUI last)
	{
		if (applicationSettings == null)
			applicationSettings  = new ApplicationSettingsUI(midlet);
		
		applicationSettings.setLast(last);
		
		applicationSettings.initialize();
	}
	

	
	/**
	 * Reads both flags from the stored settings array by their index constants.
	 */
	public static void loadApplicationSettings()
	{
		
			boolean values[] = RMSFacade.getApplicationSettings();
			broadcast = values[RMSFacade.BROADCAST_INDEX];
			reported = values[RMSFacade.REPORT_INDEX];
	}
	
	public static boolean isBroadcast()
	{
		return broadcast;
	}
	
	public static boolean isReported()
	{
		return reported;
	}
	
	
	/**
	 * Reloads first so the reported flag written back is the stored value. For example, stored
	 * (true, false) followed by setBroadcast(false) writes (false, false).
	 */
	public static void setBroadcast(boolean enabled)
	{
		loadApplicationSettings();
		
		broadcast = enabled;
		RMSFacade.recordApplicationSettings(broadcast, reported);
	}
	
	/**
	 * Reloads first for the same reason, so the broadcast flag saved alongside stays the stored
	 * one.
	 */
	public static void setReported( boolean enabled)
	{
		loadApplicationSettings();
		
		reported = enabled;
		
		RMSFacade.recordApplicationSettings(broadcast,reported);
	}
	
	
	/**
	 * Does nothing until the edit profile screen has been shown once, because no instance exists
	 * before that.
	 */
	public static void showEditProfileWithUpload( String filename, Image input)
	{
		if (editProfile == null)
			return;
		
		editProfile.setUpload( filename, input);
		
		editProfile.initialize();
	}
	
	
	/**
	 * Reads the version straight from the application descriptor through the midlet.
	 */
	public static String getMidletVersion()
	{
		return midlet.getAppProperty("MIDlet-Version"); 
	}

	
	/**
	 * Example: after adding A, B and C, the size reaches 3 and index 0 (A, the oldest) is removed,
	 * leaving B under C.
	 */
	public static void addSong( Song song)
	{
		if (recentSongs == null)
			recentSongs = new Stack();
		
		recentSongs.push(song);
		
		// keep only the two most recently added songs
		if (recentSongs.size() == 3)
			recentSongs.removeElementAt(0);
	}
	
	
	/**
	 * Returns the live stack, which is null before the first addSong call.
	 */
	public static Stack getRecentSongs()
	{
		return recentSongs;
	}
	
	
	/**
	 * Reuses the cached Facebook invite screen, sets it up, then starts the friend fetch.
	 */
	public static void showFBInviteUI( SoundtrckrAbstractUI last)
	{
		if (facebookInvite == null)
			facebookInvite = new FacebookInviteUI(midlet);
		
		facebookInvite.setLast( last);
		
		facebookInvite.initialize();
		
		facebookInvite.getFriends();
		
	}
	

	/**
	 * Only a case-insensitive "true" for the mp3 property selects the MP3 players; any other value
	 * selects the MP4 ones.
	 */
	public static boolean useMP3()
	{
		
		if(midlet.getAppProperty("mp3").equalsIgnoreCase("true"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
