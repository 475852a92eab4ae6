package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.util.StringUtil;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Puts the first station into the list at once with no icon, then attaches its image when the
 * download finishes.
 */
class FirstStationItemTask implements Runnable {
	private final PersonalDetailsUI ui;

	FirstStationItemTask(PersonalDetailsUI ui) {
		this.ui = ui;
	}

	public void run() {
		try {
			final ListBoxItem station1tempItem1 = new ListBoxItem();
			station1tempItem1.setHeadingIcons(new Image[]{null});
			station1tempItem1.setHeadingText(ui.stations[0].getName());
			station1tempItem1.setDetailText("Played: " + StringUtil.getElapsedTimeInHours(ui.stations[0].getLastPlayedTs()));
			ui.stationItems[0] = station1tempItem1;
			ui.stationList.setDataModel(ui.stationItems);
			/** Download the first station image on a separate thread. */
			Thread ffff = new Thread() {
				public void run() {
					try {			
						Station[] stations2 = ui.stations;
						final ImageData imageData1 = ui.getImageData(stations2[0].getStationImageURL());
						UIController.executeInUIThread(new Runnable() {
							public void run() {
								// A bad image leaves the item without an icon.
								try {
									final Image temp11 = new Image(ui.shell.getDisplay(),imageData1);
									station1tempItem1.setHeadingIcons(new Image[]{temp11});
								}catch(Exception e) {e.printStackTrace();}
							}
						});
					}catch(Exception e) {e.printStackTrace();}
				}
			};
			ffff.start();
		}catch(Exception e) {e.printStackTrace();}
	}
}
