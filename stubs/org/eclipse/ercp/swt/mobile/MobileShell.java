// Stand-in for eSWT org.eclipse.ercp.swt.mobile.MobileShell on desktop SWT: a plain Shell whose
// full-screen mode gives it the phone's 360x640 portrait screen.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MobileShell extends Shell {

	public MobileShell(int style) {
		super(style);
	}

	public MobileShell(Display display, int style) {
		super(display, style);
	}

	protected void checkSubclass() {
	}

	/**
	 * Full screen on the phone is the whole 360x640 portrait screen, so the client area gets that
	 * size (a shell without trim still has a 1-pixel border on GTK).
	 */
	public void setFullScreenMode(boolean mode) {
		if (mode) {
			Rectangle trim = computeTrim(0, 0, 360, 640);
			setBounds(0, 0, trim.width, trim.height);
		}
	}
}
