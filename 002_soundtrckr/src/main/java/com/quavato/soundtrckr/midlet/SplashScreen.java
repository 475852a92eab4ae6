/*
 * Splash screen that fills the shell with a 360 by 640 image and can show or hide a spinning
 * "Logging In..." task tip.
 */
package com.quavato.soundtrckr.midlet;

import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

/**
 * Splash screen shown while the application starts and the user is logged in.
 *
 */
public class SplashScreen extends  SoundtrckrAbstractUI{
	TaskTip tip;
	public SplashScreen(SoundtrckrMidlet midlet){
		super(midlet);
	}
	
	public void doLayout() {
		Label SplashScreen = new Label(shell,SWT.CENTER);
		SplashScreen.setImage(getImage("SplashScreen.png"));
		SplashScreen.setBounds(0,0,360,640);
	}
	
	void showTaskTip(boolean visible){
		// The tip is created on the first call and reused afterwards, so repeated toggles share
		// one widget.
		if(tip==null){
			tip = new TaskTip(shell, SWT.INDETERMINATE);
			tip.setText("Logging In...");
		}
		tip.setVisible(visible);
	}

}
