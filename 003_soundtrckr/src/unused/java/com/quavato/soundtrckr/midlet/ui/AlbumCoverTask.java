/*
 * Runs on the UI thread to turn downloaded image data into a 220×220 SWT image. It stores the
 * image in the albumCovers slot named by the owning thread's index.
 */
package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class AlbumCoverTask implements Runnable {
	private final AlbumCoverThread outer;
	final private ImageData imageData;

	AlbumCoverTask(AlbumCoverThread outer, ImageData imageData) {
		this.outer = outer;
		this.imageData = imageData;
	}

	public void run() {

		try {
			outer.player.albumCovers[outer.index] = new Image(outer.player.shell.getDisplay(),
					imageData.scaledTo(220, 220));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
