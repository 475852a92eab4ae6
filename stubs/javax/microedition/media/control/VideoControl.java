/*
 * Stand-in for MMAPI (JSR-135) javax.microedition.media.control.VideoControl, the phone's video
 * display and camera snapshot control (MicroEmulator has none). USE_GUI_PRIMITIVE and
 * initDisplayMode come from JSR-135's GUIControl, folded in here. As in the phone's
 * eSWT-integrated MMAPI, the GUI primitive is an SWT Control (org.eclipse.swt.widgets.Control).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_GUI_PRIMITIVE = 0;

	/**
	 * @param mode USE_GUI_PRIMITIVE
	 * @param arg the name of the GUI class wanted, here an SWT Control class
	 * @return the video display, an SWT Control in a holder shell, to be moved with setParent
	 */
	Object initDisplayMode(int mode, Object arg);

	void setDisplaySize(int width, int height) throws MediaException;

	/**
	 * @param imageType null for the default, or e.g. "encoding=png&width=360&height=360"
	 * @return the encoded image
	 */
	byte[] getSnapshot(String imageType) throws MediaException;

	void setVisible(boolean visible);
}
