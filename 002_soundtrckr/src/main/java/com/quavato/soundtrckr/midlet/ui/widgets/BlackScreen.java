package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

public class BlackScreen extends SoundtrckrAbstractUI{

	/**
	 * A screen that only shows a full-size black background image.
	 * @param midlet
	 */
	public BlackScreen(SoundtrckrMidlet midlet) {
		super(midlet);
	}
	
	/**
	 * Covers the whole 360x640 area from the top-left corner; the image is loaded by name on every
	 * layout call.
	 */
	public void doLayout(){
		Label l = new Label(shell, SWT.CENTER);
		l.setImage(getImage("blackgrnd.png"));
		l.setBounds(0, 0, 360, 640);
	}

}
