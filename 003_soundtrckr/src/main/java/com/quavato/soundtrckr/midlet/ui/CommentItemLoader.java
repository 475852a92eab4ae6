package com.quavato.soundtrckr.midlet.ui;

/**
 * Hands the building of comment row index to the UI thread (CommentItemUpdate).
 */
class CommentItemLoader extends Thread {

	final CommentListLoader listLoader;
	final int index;

	CommentItemLoader(CommentListLoader listLoader, int index) {
		this.listLoader = listLoader;
		this.index = index;
	}

	public void run() {
		// This thread only posts the task. All work on the ListBoxItem happens on the UI thread.
		UIController.executeInUIThread(new CommentItemUpdate(this));
	}
}
