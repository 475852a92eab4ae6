/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.Manager, the phone's media engine.
 * MicroEmulator's own Manager returns null from createPlayer(String); this class, earlier on the
 * class path, replaces it. No sound device is used: nothing is heard.
 * - "http://..." / "https://...": HttpPlayer, which fetches the whole file through
 *   javax.microedition.io.Connector when realized and plays it on a media clock;
 * - "capture://video": CapturePlayer, a camera with a VideoControl whose snapshots are generated
 *   images.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	private Manager() {
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		// A null locator throws NullPointerException here; JSR-135 throws
		// IllegalArgumentException.
		if (locator.startsWith("http://") || locator.startsWith("https://"))
			return new HttpPlayer(locator);
		if (locator.equals("capture://video"))
			return new CapturePlayer();
		throw new MediaException("no player for " + locator);
	}
}
