package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.ercp.swt.mobile.ListBoxItem;

/**
 * Loads the station's comments off the UI thread, then starts one CommentItemLoader per comment.
 * A null result leaves the current list untouched.
 */
class CommentListLoader extends Thread {

	final StationDetailUI ui;

	CommentListLoader(StationDetailUI ui) {
		this.ui = ui;
	}

	public void run() {
		ui.comments = ui.getComments();
		if (ui.comments == null) return;
		// A fresh model is made on each load, and each slot is filled later on the UI thread.
		ui.model = new ListBoxItem[ui.comments.length];

		for (int i = 0; i < ui.comments.length; i++) {
			try {
				// One thread is started per comment. A failure to start one is printed and the
				// loop goes on, so that model slot stays null.
				new CommentItemLoader(this, i).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
