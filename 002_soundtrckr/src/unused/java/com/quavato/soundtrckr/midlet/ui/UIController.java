/*
 * Acts as one static hub that builds each screen of the app on first use, keeps one instance per
 * screen in a static field and reuses it on later calls, and holds shared session state: the
 * signed-in user, the selected friend, the player, the location, the ad and the recent songs. Most
 * show methods follow one order: create the screen with the midlet if it is absent, give it the
 * screen to return to through setLast, call initialize, and for list screens start loading their
 * data. setMidlet and setMainScreen must run first, because every screen constructor takes the
 * midlet, and image loading, UI-thread dispatch and exit all go through the main screen. Server
 * work goes through one shared SoundtrckrDAO, and stored settings and logout go through RMSFacade.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.emobtech.adme.ad.Ad;
import com.emobtech.adme.ad.AdListener;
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

import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.location.Coordinates;

import org.eclipse.ercp.swt.mobile.MobileDevice;
import org.eclipse.ercp.swt.mobile.Screen;
import org.eclipse.swt.graphics.Image;

/**
 * Every member is static, so all callers share the same screens, player and session state, and the
 * class is never instantiated.
 */
public class UIController {

    /**
     * Passed to every screen constructor and used for app properties and platformRequest; it is
     * null until setMidlet runs.
     */
    private static SoundtrckrMidlet midlet;
    private static SoundtrckrLogin login;
    private static SPlayer player;
    private static StationsUI stations;
    private static CreateStationUI createStation;
    private static MyStationsUI myStations;
    private static MyFriendsUI myFriends;
    private static MainScreen mainScreen;
    private static SoundtrckrDAO dao;
    private static NearbyStationsUI nearbyStations;
    /**
     * The signed-in user; the share and invite mails read its name and id, and logoutUser passes
     * it to the server.
     */
    private static User user;
    private static Friend friend;

    private static PersonalDetailsUI personDetails;
    private static StationDetailUI stationDetail;

    private static PeopleUI peopleUI;
    private static SettingsUI settingsUI;
    private static EditProfileUI editProfileUI;
    private static SettingsInviteUI inviteSettingsUI;
    private static CreateProfileUI createProfileUI;
    private static TwitterLoginUI twitterLoginUI;
    private static TwitterInviteUI twitterInviteUI;
    private static AddressBookInviteUI addressBookInviteUI;
    private static AboutUI aboutUI;
    private static ShareUI shareUI;
    private static AddressBookFollowUI addressBookFollowUI;
    private static WebMailFollowUI webMailFollowUI;
    private static WebMailInviteUI webMailInviteUI;
    private static FacebookInviteUI fbInviteUI;
    private static ApplicationSettingsUI applicationUI;
    /**
     * The last reported position; it stays null unless setLocation runs while reporting is
     * enabled, and deallocate saves it to RMS and then clears it.
     */
    private static Coordinates location;
    private static Ad ad;
    private static AdListener adListener;
    /**
     * Both flags are false until loadApplicationSettings reads them from RMS, so setLocation drops
     * positions until the settings are loaded or setReported(true) is called.
     */
    private static boolean isBroadcast;
    private static boolean isReported;
    private static BlackScreen blackScreen;
    private static FacebookLoginUI facebookLoginUI;
    /**
     * Package-visible stack of recent songs, created on the first addSong; until then it is null.
     */
    static Stack songs;

    public static SoundtrckrMidlet getMidlet() {
        return midlet;
    }

    public static void setMidlet(SoundtrckrMidlet midlet) {
        UIController.midlet = midlet;
    }

    /**
     * initialize runs on every call, not only when the screen is created, so its setup is repeated
     * each time the login is shown.
     */
    public static SoundtrckrLogin showLogin() {
        if (login == null) {
            login = new SoundtrckrLogin(midlet);
        }
        login.initialize();
        return login;
    }

    public static void setLogin(SoundtrckrLogin login) {
        UIController.login = login;
    }

    /**
     * The player class is chosen once: when isS60 is true it is SoundtrckrS60PlayerMP4, otherwise
     * SoundtrckrPlayerMP4; later calls return the existing player unchanged.
     */
    protected static SPlayer createPlayer() {
        if (player == null) {
            if (isS60()) {
                player = new SoundtrckrS60PlayerMP4(midlet);
            } else {
                player = new SoundtrckrPlayerMP4(midlet);
            }
        }
        return player;
    }

    /**
     * One player serves every station; initialize runs before setStation, so the station is
     * applied after the player is set up.
     */
    public static SPlayer getPlayer(Station station) {
        if (player == null) {
            createPlayer();
        }
        player.initialize();
        player.setStation(station);
        return player;
    }

    /**
     * Returns null while no player has been created or set.
     */
    public static Station getCurrentStation() {
        if (player != null) {
            return player.getStation();
        }
        return null;
    }

    public static void setPlayer(SPlayer player) {
        UIController.player = player;
    }

    /**
     * True as soon as any player exists, whether or not it is playing; deallocate does not null
     * the field, so this stays true after it runs.
     */
    public static boolean isPlayerActive() {
        if (player != null) {
            return true;
        }
        return false;
    }

    public static StationsUI showStations() {
        if (stations == null) {
            stations = new StationsUI(midlet);
        }
        stations.initialize();
        return stations;
    }

    /**
     * Built on first use; deallocate sets it back to null, so the next call makes a new one.
     * deleteStation, addFriend, shareStation, logGoogleAnalytics and sendStationEmail read the
     * field directly, so they depend on this method having run first.
     */
    public static SoundtrckrDAO getSoundtrckrDAO() {
        if (dao == null) {
            dao = new SoundtrckrDAO();
        }
        return dao;
    }

    public static void setStations(StationsUI stations) {
        UIController.stations = stations;
    }

    public static CreateStationUI showCreateStation() {
        if (createStation == null) {
            createStation = new CreateStationUI(midlet);
        }
        createStation.initialize();
        return createStation;
    }

    /**
     * setLast runs before initialize, so the return screen is in place during setup; showFriends
     * then starts the list load.
     */
    public static MyFriendsUI showMyFriends(SoundtrckrAbstractUI ui) {
        if (myFriends == null) {
            myFriends = new MyFriendsUI(midlet);
        }
         myFriends.setLast(ui);
        myFriends.initialize();
        myFriends.showFriends();
        return myFriends;
    }

    /**
     * No return screen is passed here, unlike most show methods.
     */
    public static void showMyStations() {
        if (myStations == null) {
            myStations = new MyStationsUI(midlet);
        }
        myStations.initialize();
        myStations.showStations();
    }

    /**
     * The fallback is a new Coordinates object on each call, with altitude 10; once a location is
     * stored, that same object is returned.
     */
    public static Coordinates getLocation() {
        // Fixed fallback position until a location has been reported
        if (location == null) {
            return new Coordinates(37.778153, -122.407809, 10);
        }
        return location;
    }
    
    /**
     * Logs out in three steps, the server session for the current user, then Facebook, then local
     * RMS data; the user field itself is left set.
     */
    public static void logoutUser (){
    	getSoundtrckrDAO().logoutUser (user);
    	FacebookFacade.logOut();
    	RMSFacade.Logout();
    }

    /**
     * Two guards apply: a null location is ignored, and nothing is stored or sent while reporting
     * is off. Latitude goes into Geo x and longitude into y, so (37.78, -122.41) becomes x=37.78,
     * y=-122.41.
     */
    public static void setLocation(Coordinates location) {
        if (location == null) {
            return;
        }
        if (!isReported) {
            return;
        }
        UIController.location = location;
        Geo geo = new Geo();
        geo.setX(location.getLatitude());
        geo.setY(location.getLongitude());
        getSoundtrckrDAO().reportLocation(geo);

    }

    public static void showNearbyStations() {
        if (nearbyStations == null) {
            nearbyStations = new NearbyStationsUI(midlet);
        }
        nearbyStations.initialize();
    }

    /**
     * Prepares the player the same way getPlayer does, but builds the station from an artist
     * result, then logs a "Station"/"Created" event with the artist's name; result must be
     * non-null.
     */
    public static void createStation(ArtistSearchResult result) {
        if (player == null) {
            createPlayer();
        }
        player.initialize();
        player.setStationFromArtist(result);
        logGoogleAnalytics("Station", "Created", result.getName());
    }

    public static void setCreateStation(CreateStationUI createStation) {
        UIController.createStation = createStation;
    }

    public static void setMainScreen(MainScreen mainScreen) {
        UIController.mainScreen = mainScreen;
    }

    /**
     * On S60 the full deallocate releases screens and player; on other platforms only the current
     * playback is stopped. mainScreen must be set before this runs.
     */
    public static void exitApp() {

        if (isS60()) {
            deallocate();
        } else if (player != null) {
            player.stopCurrentPlayer();
        }
        mainScreen.exit();
    }

    /**
     * The path is read relative to the classpath root, so "img/a.png" loads "/img/a.png". Any
     * exception while loading is caught and gives null after printing the path, so callers must
     * check for null.
     */
    public static Image getImage(String path) {
        InputStream stream;
        try {
            stream = getInputStream(path);
            return new Image(mainScreen.getDisplay(), stream);
        } catch (Exception e) {
            System.out.println("Wrong Path: " + path);
            return null;
        }
    }

    private static InputStream getInputStream(String path) {
        return UIController.class.getResourceAsStream("/" + path);
    }

    /**
     * asyncExec queues the runnable for the SWT UI thread and returns at once. The runnable is
     * silently dropped when no main screen is set or its display is disposed; synchronized lets
     * only one caller dispatch at a time.
     */
    public static synchronized void executeInUIThread(Runnable runnable) {
        if (mainScreen == null) {
            return;
        }
        if (!mainScreen.getDisplay().isDisposed()) {
            try {
                mainScreen.getDisplay().asyncExec(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same orientation value to every screen the device reports: 1 when allow is true,
     * 0 otherwise. Any failure is printed and stops the loop, so screens after it are left
     * unchanged.
     */
    public static void allowLandscape(boolean allow) {
        try {
            MobileDevice device = MobileDevice.getMobileDevice();
            Screen[] screens = device.getScreens();
            if (screens != null) {
                for (int i = 0; i < screens.length; i++) {
                    if (allow) {
                        screens[i].setOrientation(1);
                    } else {
                        screens[i].setOrientation(0);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        UIController.user = user;
    }

    public static Friend getFriend() {
        return friend;
    }

    public static void setFriend(Friend friend) {
        UIController.friend = friend;
    }

    /**
     * Both the return screen and the person are set before initialize, so the screen can use them
     * during setup.
     */
    public static PersonalDetailsUI showPersonDetail(User person, SoundtrckrAbstractUI ui) {
        if (personDetails == null) {
            personDetails = new PersonalDetailsUI(midlet);
        }
        personDetails.setLast(ui);
        personDetails.setPerson(person);
        personDetails.initialize();
        return personDetails;
    }

    /**
     * The station is set before initialize; no return screen is passed.
     */
    public static void showStationDetail(Station station) {
        if (stationDetail == null) {
            stationDetail = new StationDetailUI(midlet);
        }
        stationDetail.setStation(station);
        stationDetail.initialize();
    }

    public static void SuggestedFriends() {
        if (peopleUI == null) {
            peopleUI = new PeopleUI(midlet);
        }
        peopleUI.initialize();
    }

    /**
     * Only reopens a player that already exists; with no player it does nothing.
     */
    public static void showPlayer() {
        if (player != null) {
            player.open();
        }
    }

    /**
     * Unlike most show methods, initialize runs before setLast, so the return screen is only set
     * after setup.
     */
    public static void showSettings(SoundtrckrAbstractUI ui) {
        if (settingsUI == null) {
            settingsUI = new SettingsUI(midlet);
        }
        settingsUI.initialize();
        settingsUI.setLast(ui);
    }

    /**
     * A null ui keeps whatever return screen was set by an earlier call.
     */
    public static void showEditProfile(SoundtrckrAbstractUI ui) {
        if (editProfileUI == null) {
            editProfileUI = new EditProfileUI(midlet);
        }
        if (ui != null) {
            editProfileUI.setLast(ui);
        }
        editProfileUI.initialize();

    }

    public static void showCreateProfileUI() {
        if (createProfileUI == null) {
            createProfileUI = new CreateProfileUI(midlet);
        }
        createProfileUI.initialize();

    }

    public static void showInviteSettings(SoundtrckrAbstractUI ui) {
        if (inviteSettingsUI == null) {
            inviteSettingsUI = new SettingsInviteUI(midlet);
        }
        inviteSettingsUI.setLast(ui);
        inviteSettingsUI.initialize();
    }

    /**
     * A new screen is made on every call and never cached, so each call can use a different type.
     */
    public static void showWebMailLoginUI(SoundtrckrAbstractUI ui, int type) {
        WebMailLoginUI webMailLogin = new WebMailLoginUI(midlet, type);
        webMailLogin.setLast(ui);
        webMailLogin.initialize();
    }

    /**
     * The credentials are passed straight to getFriends after the screen has been initialized.
     */
    public static void showWebFriends(SoundtrckrAbstractUI ui, String email, String password) {
        if (webMailFollowUI == null) {
            webMailFollowUI = new WebMailFollowUI(midlet);
        }
        webMailFollowUI.setLast(ui);
        webMailFollowUI.initialize();
        webMailFollowUI.getFriends(email, password);
    }

    /**
     * The contacts are handed over only after initialize, so the list is filled in after setup.
     */
    public static void showWebMailInviteUI(SoundtrckrAbstractUI ui, Vector contacts) {
        if (webMailInviteUI == null) {
            webMailInviteUI = new WebMailInviteUI(midlet);
        }
        webMailInviteUI.setLast(ui);
        webMailInviteUI.initialize();
        webMailInviteUI.setFriends(contacts);
    }

    public static void showTwitterFriends(SoundtrckrAbstractUI ui) {

        if (twitterInviteUI == null) {
            twitterInviteUI = new TwitterInviteUI(midlet);
        }
        twitterInviteUI.setLast(ui);
        twitterInviteUI.initialize();
        twitterInviteUI.showFriends();

    }

    public static void showAddressBookInviteUI(SoundtrckrAbstractUI ui) {
        if (addressBookInviteUI == null) {
            addressBookInviteUI = new AddressBookInviteUI(midlet);
        }
        addressBookInviteUI.setLast(ui);
        addressBookInviteUI.initialize();
        addressBookInviteUI.getFriends();
    }

    public static void showAddressBookFollowUI(SoundtrckrAbstractUI ui) {
        if (addressBookFollowUI == null) {
            addressBookFollowUI = new AddressBookFollowUI(midlet);
        }
        addressBookFollowUI.setLast(ui);
        addressBookFollowUI.initialize();
        addressBookFollowUI.getFriends();
    }

    /**
     * Releases the player's inner players and then the player itself, ignoring errors, then each
     * screen through cleanup, drops the DAO, and saves the location before clearing it. The screen
     * fields still point to the released objects, so a later show call reuses them and calls
     * initialize again. Screens such as editProfileUI, facebookLoginUI and blackScreen are not
     * passed to cleanup here.
     */
    public static void deallocate() {
        cleanup(login);
        try {
            if (player != null) {
                player.deallocatePlayers();
                player.deallocate();
            }
        } catch (Exception e) {
        }

        cleanup(stations);
        cleanup(createStation);
        cleanup(myStations);
        cleanup(myFriends);
        dao = null;
        cleanup(nearbyStations);
        cleanup(personDetails);
        cleanup(stationDetail);
        cleanup(peopleUI);
        cleanup(settingsUI);
        cleanup(inviteSettingsUI);
        cleanup(aboutUI);
        cleanup(shareUI);
        cleanup(twitterLoginUI);
        RMSFacade.setLocation(location);
        location = null;

    }

    /**
     * A null screen is skipped, and exceptions are swallowed, so one failing screen does not stop
     * the rest of deallocate.
     */
    public static void cleanup(SoundtrckrAbstractUI ui) {
        if (ui == null) {
            return;
        }
        try {
            ui.deallocate();
        } catch (Exception e) {
        }
    }

    /**
     * Station id 42 gives the long URL "...station-ext-ref?id=42", which the DAO shortens. The
     * mailto string with subject and body is passed to the device through platformRequest, and the
     * share is then logged to analytics whether or not the request worked.
     */
    public static void sendStationEmail(Station station) {
        String query = "=" + station.getStationId();
        String url = dao.getShortenedURL("http://www.musicapp.example/app/station-ext-ref?id"
                + query);
        String body = "mailto: ?+subject=" + user.getName()
                + " shared a Soundtracker station with you&body="
                + "Hey! " + user.getName() + " thinks you might like "
                + station.getName() + " on soundtracker. "
                + "Check it out here: \n\n" + url + " \n\n";
        try {
            midlet.platformRequest(body);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        logGoogleAnalytics("Share", "ShareStationEmail", station.getName());
    }

    /**
     * Leaves blank lines for the user's own text, then appends version, phone model and version,
     * OS and Java runtime from the helpers below.
     */
    public static void sendFeedbackEmail() {
        StringBuffer body = new StringBuffer();
        body.append("mailto:feedback@musicapp.example");
        body.append("?subject=Feedback about Soundtracker");
        body.append("&body=\n\n\n\n");
        body.append("\nVersion: " + getMidletVersion());
        body.append("\nPhone: " + getDeviceModel() + " " + getDeviceVersion());
        body.append("\nOS: " + getPlatform() + " " + getPlatformVersion());
        body.append("\nJRT: " + getJavaRuntimeVersion());
        try {
            midlet.platformRequest(body.toString());
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }


    }

    /**
     * Calling equals on the constant means a missing Platform property gives false instead of an
     * exception.
     */
    public static boolean isS60() {
        return ("S60".equals((midlet.getAppProperty("Platform"))));
    }

    /**
     * force=true sends 0, the same value allowLandscape(false) sends, and false sends 1. Each
     * screen has its own try, so one failure does not skip the others.
     */
    public static void setPortraitOrientation(boolean force) {
        MobileDevice device = MobileDevice.getMobileDevice();
        Screen[] screens = device.getScreens();
        if (screens != null) {
            for (int i = 0; i < screens.length; i++) {
                try {
                    if (force) {
                        screens[i].setOrientation(0);
                    } else {
                        screens[i].setOrientation(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void showTwitterSettings(SoundtrckrAbstractUI ui) {
        if (twitterLoginUI == null) {
            twitterLoginUI = new TwitterLoginUI(midlet);
        }
        twitterLoginUI.setLast(ui);
        twitterLoginUI.initialize();
    }

    public static void showFBSettings(SoundtrckrAbstractUI ui) {
        if (facebookLoginUI == null) {
            facebookLoginUI = new FacebookLoginUI(midlet);
        }
        facebookLoginUI.setLast(ui);
        facebookLoginUI.initialize();
    }

    public static void showBlackScreen(SoundtrckrAbstractUI ui) {
        if (blackScreen == null) {
            blackScreen = new BlackScreen(midlet);
        }
        blackScreen.setLast(ui);
        blackScreen.initialize();
    }

    public static void startOrientationEngine() {

    }

    public static void stopOrientationObserver() {

    }

    public static void showAboutUI(SoundtrckrAbstractUI ui) {
        if (aboutUI == null) {
            aboutUI = new AboutUI(midlet);
        }
        aboutUI.setLast(ui);
        aboutUI.initialize();
    }

    /**
     * The URL is handed to the device through platformRequest; any failure is printed and ignored.
     */
    static void launchExternalUrl(String url) {

        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void deleteStation(Station station) {
        dao.deleteStation(station);
    }

    static void addFriend(User friend) {
        dao.addFriend(friend);
    }

    /**
     * The ids string is passed to the DAO unchanged, together with a message built from the user's
     * and station's names; the share is then logged to analytics.
     */
    static void shareStation(String ids, Station station) {
        String message = user.getName() + " would like to share "
                + station.getName() + " station with you";
        dao.shareStation(ids, station, message);
        logGoogleAnalytics("Share", "ShareStationSoundtrckr", station.getName());
    }

    /**
     * Forwards straight to the DAO field, so getSoundtrckrDAO must have run before the first event
     * is logged.
     */
    public static void logGoogleAnalytics(String catergory, String action, String value) {
        dao.logGoogleAnalytics(catergory, action, value);

    }

    /**
     * The share screen is built once and reused; each call gives it the station to share.
     */
    public static void showShareUI(Station station) {
        if (shareUI == null) {
            shareUI = new ShareUI(midlet, station);
        }
        shareUI.station = station;
        shareUI.initialize();
    }

    /**
     * The body is rebuilt on each call from the user's name and id; the id goes into the profile
     * link, and the mailto target is the given address.
     */
    public static void sendInviteEmail(String emailAddress) {

        String body = "Hey! " + user.getName()
                + " invited you to join Soundtracker, "
                + "a free music streaming service where you "
                + "can listen to more than 8 million songs, "
                + "create & share personal radio stations, "
                + "and play music with friends in real time. \n\b"
                + "Download the soundtracker app for the "
                + "iPhone, iPad or the iPod Touch: \n \n"
                + "http://itunes.com/apps/soundtrckr \n \n"
                + "Try it out on the web: \n \n "
                + "http://www.musicapp.example/app/profile?"
                + "login=emailregistration&userId="
                + user.getId() + " \n \n"
                + " Thanks, we hope you like it! \n \n"
                + " -the soundtracker team";

        String subject = "mailto:" + emailAddress + " ?subject="
                + user.getName()
                + " wants you to join Soundtracker&body=" + body;
        try {
            midlet.platformRequest(subject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached like the other settings screens, with the return screen set before initialize.
     */
    public static void showApplicationSettings(SoundtrckrAbstractUI ui) {
        if (applicationUI == null) {
            applicationUI = new ApplicationSettingsUI(midlet);
        }
        applicationUI.setLast(ui);
        applicationUI.initialize();
    }

    /**
     * Reads the stored boolean array and picks the two flags by RMSFacade's index constants.
     */
    public static void loadApplicationSettings() {
        boolean settings[] = RMSFacade.getApplicationSettings();
        isBroadcast = settings[RMSFacade.BROADCAST_INDEX];
        isReported = settings[RMSFacade.REPORT_INDEX];
    }

    public static boolean isBroadcast() {
        return isBroadcast;
    }

    public static boolean isReported() {
        return isReported;
    }

    /**
     * Both flags are written on every change, so the stored pair always matches the fields;
     * setReported does the same.
     */
    public static void setBroadcast(boolean isBroadcast) {
        UIController.isBroadcast = isBroadcast;
        RMSFacade.recordApplicationSettings(UIController.isBroadcast, UIController.isReported);
    }

    public static void setReported(boolean isReported) {
        UIController.isReported = isReported;
        RMSFacade.recordApplicationSettings(UIController.isBroadcast, UIController.isReported);
    }

    public static String getMidletVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }

    /**
     * Pushing A and B gives [A, B]; pushing C gives [A, B, C] briefly, then A is removed, leaving
     * [B, C].
     */
    public static void addSong(Song song) {
        if (songs == null) {
            songs = new Stack();
        }
        songs.push(song);
        // The stack holds at most two songs: the third push removes index 0, the oldest, since
        // Stack pushes to the end.
        if (songs.size() == 3) {
            songs.removeElementAt(0);
        }
    }

    /**
     * Returns the live stack, not a copy, and null before the first addSong.
     */
    public static Stack getRecentSongs() {
        return songs;
    }

    /**
     * The friend list load starts only after the screen has been initialized.
     */
    public static void showFBInviteUI(SoundtrckrAbstractUI ui) {
        if (fbInviteUI == null) {
            fbInviteUI = new FacebookInviteUI(midlet);
        }
        fbInviteUI.setLast(ui);
        fbInviteUI.initialize();

        fbInviteUI.showFriends();
    }

    /**
     * Takes the text before the first slash of microedition.platform, so "M1/2.0/rest" gives "M1";
     * with no slash it gives "Unknown".
     */
    public static String getDeviceModel() {
        String deviceInfo = System.getProperty("microedition.platform");
        int first = deviceInfo.indexOf("/");
        if (first != -1) {
            return deviceInfo.substring(0, first);
        }
        return "Unknown";
    }

    /**
     * Takes the text between the first and second slashes, so "M1/2.0/rest" gives "2.0"; if either
     * slash is absent it gives "Unknown".
     */
    public static String getDeviceVersion() {
        String deviceInfo = System.getProperty("microedition.platform");
        int first = deviceInfo.indexOf("/");
        if (first != -1) {
            int second = deviceInfo.indexOf('/', first + 1);
            if (second != -1) {
                return deviceInfo.substring(first + 1, second);
            }
        }
        return "Unknown";
    }

    /**
     * 12 is the length of "sw_platform=", so the result starts right after the key and ends at the
     * next ';', e.g. "sw_platform=S60;" gives "S60".
     */
    public static String getPlatform() {
        String deviceInfo = System.getProperty("microedition.platform");
        int first = deviceInfo.indexOf("sw_platform=");
        int last = deviceInfo.indexOf(';', first + 1);
        if (first != -1 && last != -1) {
            return deviceInfo.substring(first + 12, last);
        }
        return "Unknown";
    }

    /**
     * 20 is the length of "sw_platform_version=", so only the value up to the next ';' is
     * returned.
     */
    public static String getPlatformVersion() {
        String deviceInfo = System.getProperty("microedition.platform");
        int first = deviceInfo.indexOf("sw_platform_version=");
        int last = deviceInfo.indexOf(';', first + 1);
        if (first != -1 && last != -1) {
            return deviceInfo.substring(first + 20, last);
        }
        return "Unknown";
    }

    /**
     * 19 is the length of "java_build_version=", and the value runs to the end of the property
     * with no delimiter.
     */
    public static String getJavaRuntimeVersion() {
        String deviceInfo = System.getProperty("microedition.platform");
        int first = deviceInfo.indexOf("java_build_version=");
        if (first != -1) {
            return deviceInfo.substring(first + 19, deviceInfo.length());
        }
        return "Unknown";
    }

    /**
     * getAppProperty returns null when the attribute is absent, so callers may receive null.
     */
    public static String getBuildNumber() {
        return midlet.getAppProperty("build-number");
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * The listener is called at once only if it is already set; a listener added later does not
     * receive an earlier ad unless it calls getAd.
     */
    public static void setAd(Ad a) {
        ad = a;
        if (adListener != null) {
            adListener.onReceived(ad);
        }

    }

    public static Ad getAd() {
        return ad;
    }

}
