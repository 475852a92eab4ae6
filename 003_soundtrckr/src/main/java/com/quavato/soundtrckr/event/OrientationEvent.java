/*
 * Reports the orientation through a private flag that nothing in the class sets.
 */
package com.quavato.soundtrckr.event;

public class OrientationEvent {
	private boolean landscape;

	public boolean isLandscape() {
		return landscape;
	}
}
