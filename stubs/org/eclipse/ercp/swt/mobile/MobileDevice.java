// Stand-in for eSWT org.eclipse.ercp.swt.mobile.MobileDevice on desktop SWT: one device with one
// screen.
package org.eclipse.ercp.swt.mobile;

public class MobileDevice {

	private static MobileDevice device;

	private Screen[] screens = new Screen[] { new Screen() };

	public static MobileDevice getMobileDevice() {
		if (device == null) {
			device = new MobileDevice();
		}
		return device;
	}

	public Screen[] getScreens() {
		return screens;
	}
}
