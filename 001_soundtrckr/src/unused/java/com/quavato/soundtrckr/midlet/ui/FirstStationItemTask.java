/*
 * Builds the list entry for the first station of a PersonalDetailsUI and shows it at once with an
 * empty icon slot. It then fetches that station's image on a background thread and sets the icon
 * through the UI thread. It reads and writes the ui's stations, stationItems and stationList
 * fields, so stations must be loaded and stationItems sized before run is called.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.util.StringUtil;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class FirstStationItemTask implements Runnable {
	private final PersonalDetailsUI ui;

	FirstStationItemTask(PersonalDetailsUI ui) {
		this.ui = ui;
	}

	public void run() {
		try {
			final ListBoxItem firstItem = new ListBoxItem();
			// A one-element array holding null keeps the icon slot empty until the downloaded
			// image replaces it.
			firstItem.setHeadingIcons(new Image[]{null});
			firstItem.setHeadingText(ui.stations[0].getName());
			firstItem.setDetailText("Played: " + StringUtil.getElapsedTimeInHours(ui.stations[0].getLastPlayedTs()));
			ui.stationItems[0] = firstItem;
			ui.stationList.setDataModel(ui.stationItems);
			/** Download the first station image on a separate thread. */
			Thread imageThread = new Thread() {
				public void run() {
					try {			
						final ImageData imageData = ui.getImageData(ui.stations[0].getStationImageURL());
						UIController.executeInUIThread(new Runnable() {
							public void run() {
								try {
									// SWT images must be created on the UI thread, which is why
									// this step is posted through executeInUIThread and not run on
									// the download thread.
									final Image icon = new Image(ui.shell.getDisplay(),imageData);
									firstItem.setHeadingIcons(new Image[]{icon});
								}catch(Exception e) {e.printStackTrace();}
							}
						});
					}catch(Exception e) {e.printStackTrace();}
				}
			};
			imageThread.start();
		}catch(Exception e) {e.printStackTrace();}
	}
}
