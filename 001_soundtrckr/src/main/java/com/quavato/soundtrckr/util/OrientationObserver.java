/*
 * Holds one shared observer, created on the first getInstance call, with a Vector of
 * OrientationListener registrations that callers add and remove. stop wakes any thread waiting on
 * the observer's monitor and then clears the thread reference.
 */
package com.quavato.soundtrckr.util;

import com.quavato.soundtrckr.event.OrientationListener;

import java.util.Vector;

public class OrientationObserver implements Runnable {

	private Thread thread = null;
	private static OrientationObserver instance = null;
	private Vector orientationListeners = new Vector();
	
	private OrientationObserver() {
	}
	/**
	 * notify must run while holding this object's monitor, which the synchronized modifier
	 * provides.
	 */
	private synchronized void wake(boolean destroy) {
		notify();
	}
	public synchronized void stop() {
		wake(true);
		thread = null;
	}

	public void run() {
	}
	
	public static OrientationObserver getInstance() {
		if(instance == null) {
			instance = new OrientationObserver();
		}
		return instance;
	}
	
	public void addOrientationListener(OrientationListener orientationListener) {
		orientationListeners.addElement(orientationListener);
	}
	
	public void removeOrientationListener(OrientationListener orientationListener) {
		// The contains check turns removal of an unregistered listener into a no-op. Vector allows
		// duplicates, and removeElement drops only the first match.
		if(orientationListeners.contains(orientationListener)) {
			orientationListeners.removeElement(orientationListener);
		}
	}
	
	public static void activeOrientationSwitch(boolean b) {
	}
}
