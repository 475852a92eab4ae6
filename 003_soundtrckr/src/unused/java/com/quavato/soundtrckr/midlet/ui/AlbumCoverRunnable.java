/*
 * On the UI thread, turns downloaded image data into a 220x220 Image and stores it in the player's
 * cover array at the thread's index, without touching any widget. A failure is printed and leaves
 * the slot as it was.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class AlbumCoverRunnable implements Runnable {
	private final AlbumCoverThread thread;
	private final ImageData imageData;

	AlbumCoverRunnable(final AlbumCoverThread albumCoverThread, final ImageData imageData) {
		this.thread = albumCoverThread;
		this.imageData = imageData;
	}

	public void run() {
		try {
			thread.player.albumCovers[thread.index] = new	Image(thread.player.shell.getDisplay(), imageData.scaledTo(
							220, 220));
		}

		catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
