/*
 * Runs on the UI thread to show the station owner's picture. It builds an SWT image from the 40×40
 * data prepared by OwnerImageThread and puts it in a new centered label at x 160, y 45. Each run
 * adds another label to the shell.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

class OwnerImageTask implements Runnable {
	private final OwnerImageThread outer;
	private final ImageData imageData;

	OwnerImageTask(OwnerImageThread outer, ImageData data) {
		this.outer = outer;
		this.imageData = data;
	}

	public void run() {
		try {
			System.err.println("RUN PLAYER 8");
			Image ownerImage = new Image(outer.player.shell.getDisplay(), imageData);
			Label ownerLabel = new Label(outer.player.shell, SWT.CENTER);
			ownerLabel.setImage(ownerImage);
			ownerLabel.setBounds(160, 45, 40, 40);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
