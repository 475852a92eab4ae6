package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Fetches the picture of comment index off the UI thread and puts it on that row on the UI
 * thread. Without the comment or its image URL the row keeps the placeholder.
 */
class ProfilePicLoader extends Thread {

	final StationDetailUI ui;
	final int index;

	ProfilePicLoader(StationDetailUI ui, int index) {
		this.ui = ui;
		this.index = index;
	}

	public void run() {
		// index must be within ui.comments. The array is read again here, so it must still be the
		// one this index came from.
		if (ui.comments[index] == null) return;
		if (ui.comments[index].getOwnerImageURL() == null) return;

		// The download happens on this thread. Only Image creation and the model update are posted
		// to the UI thread.
		final ImageData imageData = ui.getImageData(ui.comments[index].getOwnerImageURL());
		UIController.executeInUIThread(new Runnable() {
			public void run() {
				Image image = new Image(ui.shell.getDisplay(), imageData);
				Image[] images = { image };
				ui.model[index].setHeadingIcons(images);
				// The data model is set again so the list redraws with the new icon.
				ui.list.setDataModel(ui.model);
			}
		});
	}
}
