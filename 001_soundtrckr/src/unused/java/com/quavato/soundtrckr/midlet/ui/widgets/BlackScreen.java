/*
 * Fills the midlet's parent area with a single centered label that shows the image loaded from
 * "blackgrnd.png".
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

public class BlackScreen extends SoundtrckrAbstractUI {
	
	public BlackScreen(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	public void doLayout() {
		Label bkg = new Label(parent, SWT.CENTER);
		bkg.setImage(loadImage("blackgrnd.png"));
		// The bounds are fixed at 360 by 640 from the origin and do not depend on the parent's
		// size.
		bkg.setBounds(0, 0, 360, 640);

	}
}
