// Stand-in for eSWT org.eclipse.ercp.swt.mobile.Screen on desktop SWT: the desktop window keeps
// its portrait size, so the orientation is only recorded.
package org.eclipse.ercp.swt.mobile;

public class Screen {

	int orientation;

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
