package com.quavato.soundtrckr.midlet;

import com.emobtech.adme.ad.Ad;
import com.emobtech.adme.ad.AdListener;
import com.emobtech.adme.ad.AdManager;
import com.emobtech.adme.ad.inneractive.InneractiveAdHandler;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

import org.eclipse.ercp.swt.mobile.MobileShell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * This is the main Screen on which the application is shown after it has been loaded by the JAD, it handles the 
 * construction of the splash screen and the login screen.
 *
 */
public class MainScreen implements Runnable,AdListener {
	private Display display;
	protected MobileShell  mainShell;		
	private SoundtrckrMidlet midlet;
	static boolean running;
	private Thread locationThread;	//kept as a field so it can be interrupted on exit
	
	private SplashScreen splash;
	
	/** Class variables for ad integration*/
	AdManager adMngr;
	private Timer adTimer;

	public MainScreen(SoundtrckrMidlet midlet){
		this.midlet = midlet;
		UIController.setMainScreen(this);
		UIController.setMidlet(midlet);
	}

	public Display getDisplay(){
		return display;
	}

	/**
	 * Runs on its own thread; the Display is created here, so this thread is the SWT UI thread for
	 * the whole app.
	 */
	public void run(){
		running = true;
		display = new  Display();
		mainShell = new MobileShell(display,SWT.NONE);
		mainShell.setFullScreenMode(true);
		UIController.setPortraitOrientation(true);
		mainShell.open();
		splash= new SplashScreen(midlet);
		splash.initialize();
		
		User loginData = RMSFacade.getLoginData();
		UIController.loadApplicationSettings();

		
		/*Attempt to Log in if user information is known*/
		login(loginData);
		initializeLocationPolling();
		initializeAdPolling();
		/*Enter the swt event loop*/
		try{
			// Loops until the shell is disposed or exit() clears running; the wake() in exit()
			// lets sleep() return so the flag is rechecked.
			while(!mainShell.isDisposed() && running) {
				if (!display.readAndDispatch()){
					display.sleep();
				}
			}

			display.dispose();
			// Interrupt only cuts short the location thread's 4 minute sleep; the loop itself
			// stops because running is false.
			locationThread.interrupt();			//stop the location polling
			UIController.stopOrientationObserver();
			//Notify the Midlet that this Application has been destroyed
			midlet.notifyDestroyed();
			//Destroy the App
			midlet.destroyApp(false);
		}catch (Exception e) {e.printStackTrace();}
		
	}
	/**
	 * Must run after run() has created the display and after initializeAdPolling() has created the
	 * timer, or this throws NullPointerException.
	 */
	public void exit(){
		running = false;
		display.wake();
		adTimer.cancel();
	}
	

	/**
	 * Shows the login screen if user info is not known, if user info is known, 
	 * login and show stations
	 * @param user
	 */
	public void login(User user){
		// With no stored user, or when login fails, the splash stays up for 2.5 seconds before the
		// login screen appears.
		if(user == null){
			/*If user was never logged in, show the regular login screen*/
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			UIController.showBlackScreen(null); //prep the screen for displaying the UI
			UIController.showLogin();
			splash.close();
		}
		else{
			SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
			splash.showTaskTip(true);
			boolean loggedInOk = false;			//An internally set flag, to know whether or not the user was able to login
			try {
				// An exception leaves loggedInOk false, so the code still falls through to the
				// login screen path.
				loggedInOk= soundtrckrDAO.loginUser(user);
			} catch (Exception e) {
				splash.showTaskTip(false);
				splash.close();
				e.printStackTrace();
			}
			
			if(loggedInOk){
				/*login was successful, set the user for the rest of the application*/
				/*TODO check for Null user*/
				UIController.setUser(UIController.getSoundtrckrDAO().getUserInfo(user));
				/*Check the Twitter return user status in the background*/
				new Thread(){
					  @Override
					  public void run() {
						  TwitterConnection.isReturnUser();		//Fairly Intense Operation
					  }
				}.start();
				
				UIController.showStations();
				splash.showTaskTip(false);
				splash.close();
			}
			else{
				/*Display the Login Screen if the user couldn't log in*/
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				UIController.showBlackScreen(null); //prep the screen for displaying the UI
				UIController.showLogin();
				splash.close();
			}
		}
		
	}

	/**
	 * Create a background thread to perform periodic location polling, every 4 minutes 
	 * sets the location coordinates in the UIController
	 */
	
	int counter;	//location attempt counter
	public void initializeLocationPolling(){
		// The stored coordinates are used until the first GPS fix arrives, which can take up to
		// the 120 second timeout.
		UIController.setLocation(RMSFacade.getLocationCoordinates());	//Set the stored Location first
		locationThread = new Thread(){
			
			@Override
			  public void run(){
				while(running){
					javax.microedition.location.Criteria locationConstraints = new Criteria();		//Default values used here
					locationConstraints.setHorizontalAccuracy(500);
					Location gpsLocation;
					try {
						LocationProvider lp = LocationProvider.getInstance(locationConstraints);
						 System.out.println("Location Retrieval Attempt "+(counter++));
						gpsLocation = lp.getLocation(120);		//allow 120 sec timeout
						UIController.setLocation(gpsLocation.getQualifiedCoordinates());//Set the updated location coordinates here.
						System.out.println("COORDINATES RETRIEVED " +gpsLocation.getQualifiedCoordinates());
					} catch (Exception e) {
						//will try again in the next iteration
						e.printStackTrace();
					}
					//Sleep for 4 minutes
					try {
						// 120000 * 2 = 240000 ms, which is 4 minutes between attempts, counted
						// after each attempt ends.
						Thread.sleep(120000*2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	    locationThread.start();
	}
	
	/**
	 * Sets up the ad manager and requests the first ad for the Soundtrckr Application.
	 */
	public void initializeAdPolling(){
		InneractiveAdHandler ah = new InneractiveAdHandler("Soundtracker_SoundtrackerRadio_OVI");
		// Set some parameters
		ah.setParameter("w", "360");//hard-coded screen width
		ah.setParameter("h", "640");
		ah.setParameter("po", "551");
		// bind to the AdHandler
		adMngr = new AdManager(ah);
		adMngr.setAdListener(this);
		adTimer = new Timer();
		// A zero delay requests the first ad at once; the callbacks then schedule each next
		// request on adTimer.
		requestAd(0);
	}
	

	public void requestAd(int delay) {
		if(delay <= 0) {
			adMngr.requestAd();
		}
		else {
			adTimer.schedule(new TimerTask() {
				public void run() {
					adMngr.requestAd();
				}
			}, delay);
		}
	}

	public void onReceived(Ad ad) {
		//Display the ad in the banner position in the Application
		UIController.setAd(ad);
		// After a success the next ad is requested in 60 s; after a failure it is retried in 30 s,
		// so polling never stops until exit() cancels the timer.
		requestAd(60000); // 1 minute = 60 * 1000 = 60000 milliseconds
		
	}
	public void onFailedAd(Throwable th) {
		// wait 30 seconds = 30 * 1000 = 30000 milliseconds
		requestAd(30000);
	}
}
