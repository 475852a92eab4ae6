package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Fetches the station's album art off the UI thread, scaled to the 105x105 slot, then replaces the
 * placeholder on the UI thread. When nothing could be loaded the placeholder stays.
 */
class AlbumArtLoader extends Thread {

	final StationDetailUI ui;

	AlbumArtLoader(StationDetailUI ui) {
		this.ui = ui;
	}

	public void run() {
		// The download runs on this thread so the UI is not blocked. Only Image creation and
		// setImage go through asyncExec, because SWT widgets must be used on the UI thread.
		final ImageData imageData = ui.getImageData(ui.station.getStationImageURL(), 105, 105);
		ui.shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (imageData == null) return;
				Image image = new Image(ui.shell.getDisplay(), imageData);
				ui.albumArt.setImage(image);
			}
		});
	}
}
