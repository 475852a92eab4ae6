// Stand-in for eSWT org.eclipse.ercp.swt.mobile.MobileShell on desktop SWT: a plain Shell whose
// full-screen mode gives it the phone's screen: 360x640 portrait, or 640x360 when the Screen is turned.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MobileShell extends Shell {

	boolean fullScreen;

	public MobileShell(int style) {
		super(style);
	}

	public MobileShell(Display display, int style) {
		super(display, style);
	}

	protected void checkSubclass() {
	}

	/**
	 * Full screen on the phone is the whole screen, so the client area gets its size (a shell
	 * without trim still has a 1-pixel border on GTK).
	 */
	public void setFullScreenMode(boolean mode) {
		fullScreen = mode;
		if (mode) {
			boolean landscape = MobileDevice.getMobileDevice().getScreens()[0].orientation == 1;
			Rectangle trim = computeTrim(0, 0, landscape ? 640 : 360, landscape ? 360 : 640);
			setBounds(0, 0, trim.width, trim.height);
		}
	}
}
