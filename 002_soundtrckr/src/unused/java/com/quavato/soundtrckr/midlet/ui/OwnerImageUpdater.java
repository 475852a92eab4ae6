/*
 * On the UI thread, wraps the owner's image data in an SWT image on the shell's display and puts
 * it on the owner label. Failures are ignored.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class OwnerImageUpdater implements Runnable {

	private final OwnerImageThread thread;
	private final ImageData imageData;

	OwnerImageUpdater(OwnerImageThread o, ImageData data) {
		this.thread = o;
		this.imageData = data;
	}

	public void run() {
		try {
			Image image = new Image(thread.mp.shell.getDisplay(), imageData);
			thread.mp.ownerLabel.setImage(image);
		} catch (Exception e) {
		}
	}
}
