/*
 * Builds the list row for one comment, picked by the loader's index, and stores it in the station
 * detail screen's shared model array at that same index. It then starts the profile picture load
 * for the row and hands the whole model back to the list widget.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.util.StringUtil;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.graphics.Image;

class CommentItemUpdate implements Runnable {

	private final CommentItemLoader loader;

	CommentItemUpdate(CommentItemLoader loader) {
		this.loader = loader;
	}

	public void run() {
		try {
			ListBoxItem item = new ListBoxItem();
			item.setHeadingIcons(new Image[] { loader.listLoader.ui.missing_person });
			item.setHeadingText(loader.listLoader.ui.comments[loader.index]
					.getComment());
			try {
				// If the elapsed time cannot be worked out, only the detail text is missing and
				// the row is still stored.
				item.setDetailText(StringUtil.getElapsedTimeInHours(loader.listLoader.ui.comments[loader.index].getCreatedTs()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			loader.listLoader.ui.model[loader.index] = item;
			loader.listLoader.ui.getProfilePic(loader.index);
			loader.listLoader.ui.list.setDataModel(loader.listLoader.ui.model);
		} catch (Exception e) {

		}
	}
}
