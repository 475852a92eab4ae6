/*
 * On the UI thread, wraps the 40x40 owner image data from OwnerImageThread in an Image and places
 * it in a new centred 40x40 label at 160,45 on the player shell. Each run adds another label, and
 * none is kept in a field.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

class OwnerImageRunnable implements Runnable {
	private final OwnerImageThread thread;
	private final ImageData imageData;

	OwnerImageRunnable(final OwnerImageThread ownerImageThread, final ImageData imageData) {
		this.thread = ownerImageThread;
		this.imageData = imageData;
	}

	public void run() {
		try {
			System.err.println("RUN PLAYER 8");
			final Image image = new Image(thread.player.shell.getDisplay(), imageData);

			final Label ownerLabel = new Label(thread.player.shell, SWT.CENTER);
			ownerLabel.setImage(image);
			ownerLabel.setBounds(160, 45, 40, 40);

		}

		catch (final Exception e1) {
			e1.printStackTrace();
		}
	}
}
