// Stand-in for eSWT org.eclipse.ercp.swt.mobile.TextExtension on desktop SWT: a plain Text; the
// desktop keyboard has no input modes to preset.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextExtension extends Text {

	public TextExtension(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * extension (e.g. e-mail) only picks the phone's keypad layout, so it is ignored here.
	 */
	public TextExtension(Composite parent, int style, int extension) {
		super(parent, style);
	}

	/**
	 * Empty so that SWT lets this class subclass Text.
	 */
	protected void checkSubclass() {
	}

	/**
	 * Chooses the phone's initial casing and character set; nothing to do on a desktop keyboard.
	 */
	public void setInitialInputMode(int casingModifier, String mode) {
	}
}
