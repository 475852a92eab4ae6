/*
 * Callback for orientation changes, handed an OrientationEvent with the landscape flag.
 */
package com.quavato.soundtrckr.event;

public interface OrientationListener {
	public void OrientationChanged(OrientationEvent e);
}
