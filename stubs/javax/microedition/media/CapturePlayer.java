/*
 * Stand-in for the MMAPI (JSR-135) camera player of the phone ("capture://video"). There is no
 * camera: its VideoControl shows generated frames (a colour gradient with a bar that moves with
 * the media time) in an SWT Canvas, and getSnapshot returns such a frame as PNG bytes.
 * Frames are 360x360 unless a snapshot asks for "width=..&height=..".
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.control.VideoControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class CapturePlayer extends ClockPlayer {

	private static final int WIDTH = 360;
	private static final int HEIGHT = 360;
	/** Milliseconds between viewfinder repaints. */
	private static final int FRAME_INTERVAL = 200;

	private Camera camera = new Camera();

	CapturePlayer() {
		contentType = "video/x-raw";
	}

	void realizeMedia() {
	}

	Control[] controls() {
		return new Control[] { camera };
	}

	void release() {
		camera.dispose();
	}

	/** One frame: red grows to the right, green downwards, and a white bar moves with time. */
	private ImageData frame(int width, int height) {
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		int bar = (int) (clock() / 20000 % width);
		int blue = (int) (clock() / 40000 % 256);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (x >= bar && x < bar + 4)
					row[x] = 0xffffff;
				else
					row[x] = (255 * x / width) << 16 | (255 * y / height) << 8 | blue;
			}
			data.setPixels(0, y, width, row, 0);
		}
		return data;
	}

	/** The value of name in "a=1&name=2", or fallback. */
	private static int parameter(String imageType, String name, int fallback) {
		if (imageType == null)
			return fallback;
		String[] pairs = imageType.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].startsWith(name + "="))
				return Integer.parseInt(pairs[i].substring(name.length() + 1));
		}
		return fallback;
	}

	private class Camera implements VideoControl {

		private Display display;
		private Shell holder;
		private Canvas view;

		/** Must be called on the SWT user interface thread. */
		public Object initDisplayMode(int mode, Object arg) {
			// A second call builds another view here, unlike MMAPI, which throws
			// IllegalStateException.
			if (mode != USE_GUI_PRIMITIVE)
				throw new IllegalArgumentException("only USE_GUI_PRIMITIVE is supported");
			display = Display.getCurrent();
			holder = new Shell(display);
			view = new Canvas(holder, SWT.NO_BACKGROUND);
			view.setSize(WIDTH, HEIGHT);
			view.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Rectangle area = view.getClientArea();
					if (area.width == 0 || area.height == 0)
						return;
					Image image = new Image(e.display, frame(area.width, area.height));
					e.gc.drawImage(image, 0, 0);
					image.dispose();
				}
			});
			display.timerExec(FRAME_INTERVAL, new Runnable() {
				public void run() {
					if (view.isDisposed())
						return;
					if (getState() == STARTED)
						view.redraw();
					display.timerExec(FRAME_INTERVAL, this);
				}
			});
			return view;
		}

		public void setDisplaySize(int width, int height) {
			view.setSize(width, height);
		}

		public void setVisible(boolean visible) {
			view.setVisible(visible);
		}

		/** Always PNG; width and height are taken from imageType. */
		public byte[] getSnapshot(String imageType) throws MediaException {
			// Any encoding parameter is ignored; MMAPI honours it or throws MediaException for an
			// unsupported one.
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { frame(parameter(imageType, "width", WIDTH),
					parameter(imageType, "height", HEIGHT)) };
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			loader.save(png, SWT.IMAGE_PNG);
			return png.toByteArray();
		}

		/** Disposes the holder shell, on the user interface thread. */
		void dispose() {
			if (holder == null)
				return;
			final Shell shell = holder;
			holder = null;
			if (display.getThread() == Thread.currentThread()) {
				if (!shell.isDisposed())
					shell.dispose();
			} else if (!display.isDisposed()) {
				display.asyncExec(new Runnable() {
					public void run() {
						if (!shell.isDisposed())
							shell.dispose();
					}
				});
			}
		}
	}
}
