/*
 * Application entry point: startApp builds the main screen and runs it on its own thread, and
 * destroyApp interrupts that thread.
 */
package com.quavato.soundtrckr.midlet;

import javax.microedition.midlet.MIDlet;

import org.eclipse.swt.widgets.Display;

/**
 * This is the Soundtrckr midlet
 *
 */
public class SoundtrckrMidlet extends MIDlet {
	Thread UIThread;
	public Display display;
	boolean exiting = false;
	MainScreen mainScreen;
	
	/**
	 * Called on Application Startup; starts the UI thread once
	 */
	public void startApp() {
		System.out.println(System.getProperty("microedition.platform"));
			try {
				// startApp can run again after a pause, so the null check keeps a second UI thread
				// from starting.
				if(UIThread==null){
					mainScreen = new MainScreen(this);
					UIThread = new Thread(mainScreen);
					UIThread.start();
				}

			}	catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void pauseApp() {
		System.out.println("Midlete PAused");
	}

	public void destroyApp(boolean unconditional) {
		try {
			UIThread.interrupt();
		}
		catch (Exception e) {
		
		}
	}
}
