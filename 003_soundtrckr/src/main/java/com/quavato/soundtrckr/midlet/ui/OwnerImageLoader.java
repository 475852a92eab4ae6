/*
 * Loads the station owner's picture on a background thread and scales it to 36 by 36. The result
 * goes into the screen's shared imgdata field, and the label is then updated on the UI thread.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;

class OwnerImageLoader extends Thread {

	final StationDetailUI ui;

	OwnerImageLoader(StationDetailUI ui) {
		this.ui = ui;
	}

	public void run() {
		try {
			if (ui.station.getOwnerImage() == null) {
				ui.imgdata = ui.missing_person.getImageData().scaledTo(36, 36);
			} else {
				ui.imgdata = ui.getImageData(ui.station.getOwnerImage())
						.scaledTo(36, 36);
			}
			// SWT images and widgets may only be touched on the UI thread. If building the image
			// there fails, the scaled placeholder is shown instead.
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					try {
						Image image = new Image(ui.shell.getDisplay(),
								ui.imgdata);
						ui.ownerImage.setImage(image);
					} catch (Exception e) {
						Image image = new Image(ui.shell.getDisplay(),
								ui.missing_person.getImageData().scaledTo(36,
										36));
						ui.ownerImage.setImage(image);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
