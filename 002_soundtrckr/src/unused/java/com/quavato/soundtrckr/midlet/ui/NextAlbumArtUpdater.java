package com.quavato.soundtrckr.midlet.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class NextAlbumArtUpdater implements Runnable {

	private final NextAlbumArtThread thread;
	private final ImageData imageData;

	NextAlbumArtUpdater(NextAlbumArtThread o, ImageData data) {
		this.thread = o;
		this.imageData = data;
	}

	public void run() {
		try {
			// Stores this slot's cover at 220 pixels, then redraws the next-up preview at 105
			// pixels from the next slot's cover. The slot's earlier cover and the preview image
			// replaced are freed, unless the preview was a cover shown as it is.
			if (thread.mp.albumCovers[thread.index] != null) {
				thread.mp.albumCovers[thread.index].dispose();
			}
			thread.mp.albumCovers[thread.index] = new Image(thread.mp.shell.getDisplay(),
					imageData.scaledTo(220, 220));

			Image preview = thread.mp.nextAlbumArt.getImage();
			thread.mp.nextAlbumArt.setImage(new Image(thread.mp.shell.getDisplay(), thread.mp.albumCovers[thread.mp.nextIndex]
					.getImageData().scaledTo(105, 105)));
			if (preview != thread.mp.albumCovers[thread.mp.currentIndex]
					&& preview != thread.mp.albumCovers[thread.mp.nextIndex]) {
				preview.dispose();
			}
			// Sets the artist name only when the next slot holds a song.
			if (thread.mp.songs[thread.mp.nextIndex] != null) {
				thread.mp.nextSongTitle.setText(thread.mp.songs[thread.mp.nextIndex].getArtist());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
