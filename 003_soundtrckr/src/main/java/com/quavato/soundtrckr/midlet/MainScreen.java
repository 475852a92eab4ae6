/*
 * Runs the application's SWT UI thread: it builds the display and a full-screen shell, shows a
 * splash screen, logs in with the user stored on the device, starts location polling, then runs
 * the event loop. The static running flag and the shell's disposal both end the loop. exit()
 * clears the flag and wakes the display from another thread. After the loop the display is
 * disposed, the location thread is interrupted and the midlet is told to finish. login() depends
 * on the splash created in run(), since each of its branches closes it.
 */
package com.quavato.soundtrckr.midlet;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import org.eclipse.ercp.swt.mobile.MobileShell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class MainScreen implements Runnable {

	private Display display;

	protected MobileShell mainShell;

	SoundtrckrMidlet midlet;

	/**
	 * Static, so it is shared by every MainScreen; exit() clears it and run() checks it once per
	 * loop pass.
	 */
	static boolean running;

	Thread locationThread;
	
	SplashScreen splash;
	int counter;
	
	/**
	 * Registers this screen and the midlet with UIController before run() creates any widgets.
	 */
	public MainScreen(SoundtrckrMidlet midlet) {
		this.midlet = midlet;
		UIController.setMainScreen(this);
		UIController.setMidlet(midlet);
	}


	public Display getDisplay() {
		return display;
	}

	public void run() {

		running = true;
		display = new Display();
		mainShell = new MobileShell(display, SWT.NONE);
		mainShell.setFullScreenMode(true);
		UIController.setPortraitOrientation(true);
	
		int slots = 8;

		if(UIController.isS60()){
			int slots_S60 =  6;
		}

		mainShell.open();
		
		splash = new SplashScreen(midlet);
		splash.initialize();
		// Lets the splash paint before the login below blocks this thread.
		while (display.readAndDispatch());
		
		User user = RMSFacade.getLoginData();
	
		UIController.loadApplicationSettings();

		login(user);
		
		initializeLocationPolling();

		try {
			while (running && !mainShell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}

			display.dispose();

			locationThread.interrupt();

			UIController.stopOrientationObserver();
			midlet.notifyDestroyed();

			midlet.destroyApp(false);

		} catch (Exception e) {
			e.printStackTrace();

		}

	
	}

	/**
	 * display.wake() makes a blocked display.sleep() return, so the loop sees running is false
	 * without waiting for another UI event.
	 */
	public void exit() {

		running = false;
		display.wake();
	}

	/**
	 * Logs in with the stored user data. Without stored data, or when the
	 * login fails, the login screen is shown after a short delay; otherwise
	 * the stations screen is shown.
	 */
	public void login(final User user) {

		if (user == null) {
			try {
				Thread.sleep(2500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			UIController.showBlackScreen(null);
			UIController.showLogin();
			splash.close();
			
		}

		else {
			SoundtrckrDAO dao = UIController.getSoundtrckrDAO();
			splash.showTaskTip(true);
			boolean success = false;

			try {
				// If this throws, the splash is closed here and success stays false, so the
				// failure branch below still waits and shows the login screen.
				success = dao.loginUser(user);
			} catch (Exception e) {
				splash.showTaskTip(false);
				splash.close();
				e.printStackTrace();
			}
			if (success) {

				// The user info is fetched on this thread, but saving it to the record store runs
				// on its own thread so the stations screen is not held back.
				UIController.setUser(UIController.getSoundtrckrDAO().getUserInfo(user));
				new Thread() {
					public void run() {
						RMSFacade.addUser(UIController.getUser());
					}
				}.start();

				UIController.showStations();
				splash.showTaskTip(false);
				splash.close();
			} else {
				try {
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				UIController.showBlackScreen(null);
				UIController.showLogin();
				splash.close();
			}
		}

	}

	public void initializeLocationPolling() {

		// Start from the stored location, then poll for a current one.
		UIController.setLocation(RMSFacade.getLocationCoordinates());

		locationThread = new Thread() {
			GPSLocator.ref position;
			int retVal;

			public void run() {
				// Retries at once on any result other than 0 or -5. A 0 stores the new coordinate
				// and ends the thread; -5 ends it and keeps the stored location.
				while (true) {
					position = new GPSLocator.ref();
					retVal = GPSLocator.getMobileGPSCoord(position);
					if (retVal == 0) {
						UIController.setLocation(position.coord);
						break;
					} else if (retVal == -5) {
						break;
					}
				}
			}
		};
		locationThread.start();

	}

}
