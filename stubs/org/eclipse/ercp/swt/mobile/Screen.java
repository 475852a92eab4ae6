// Stand-in for eSWT org.eclipse.ercp.swt.mobile.Screen on desktop SWT: the phone's screen, turned
// by setOrientation (0 portrait, 1 landscape, as the callers pass them); full-screen shells follow.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Screen {

	int orientation;

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		Display display = Display.getCurrent();
		if (display == null)
			return;
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++)
			if (shells[i] instanceof MobileShell && ((MobileShell) shells[i]).fullScreen)
				((MobileShell) shells[i]).setFullScreenMode(true);
	}
}
