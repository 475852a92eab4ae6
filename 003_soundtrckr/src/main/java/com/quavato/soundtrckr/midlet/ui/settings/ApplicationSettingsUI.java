/*
 * Shows a settings screen with two yes/no toggles, one for broadcasting music and one for sharing
 * location. The constructor reads both states from UIController, and releasing a toggle writes its
 * state back. doLayout places the header and a button that returns through
 * UIController.showSettings, then createSettings adds the description labels and the two toggles.
 * Each toggle keeps its own boolean field, and the button's pressed look mirrors it.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;

public class ApplicationSettingsUI extends SoundtrckrAbstractUI {

	ImageButton settings, connect, disconnect, broadcast, location;
	boolean isBroadcast, isReported;
	public ApplicationSettingsUI(SoundtrckrMidlet midlet) {
		super(midlet);
		
		loadApplicationSettings();
	
	}
	
	/**
	 * Runs from the constructor, so both flags already hold the stored values when doLayout uses
	 * them to set each toggle's starting look.
	 */
	protected void loadApplicationSettings()
	{
		isBroadcast = UIController.isBroadcast();
		isReported = UIController.isReported();
	}
	
	public void doLayout()
	{
		
		Label header = new Label(shell,SWT.CENTER);
		header.setImage(this.getImage("Application-header.png"));
		header.setBounds(0,0,234,70);
		
		
		settings = new ImageButton(shell, "Application-settings-INACTIVE.png", "Application-settings-DEPRESSED.png");
		// Placed at x 234, right where the 234-pixel-wide header ends.
		settings.setBounds(234,0,114,70);
		settings.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent e) {
						
					}

					public void mouseDown(MouseEvent e) {
						settings.setPressed(true);
						
					}

					public void mouseUp(MouseEvent e) {
						settings.setPressed(false);
						UIController.showSettings(last);
					}});
		createHeaderEnd();
	
	
		createSettings();
	
	}
	
	protected void createSettings()
	{
		int fontSize =6;
		
		Label broadcastDesc = new Label(shell,SWT.LEFT | SWT.WRAP);
		broadcastDesc.setBackground(black);
		broadcastDesc.setForeground(white);
		broadcastDesc.setFont(this.getFont(fontSize));
		broadcastDesc.setText("Control if you stations and their location are publicly visible.");
		broadcastDesc.setBounds(10,90,338,60);
		
		Label broadcastName = new Label(shell,SWT.LEFT | SWT.WRAP);
		broadcastName.setBackground(black);
		broadcastName.setForeground(white);
		broadcastName.setFont(this.getFont(fontSize));
		broadcastName.setText("Broadcast Music");
		broadcastName.setBounds(10,175,180,30);
		
		broadcast = new ImageButton(shell,"Yes-no-INACTIVE.png",
				"Yes-no-DEPRESSED.png");
		
		broadcast.setBounds(215,165,133,52);
		// A true flag is shown as the pressed look, so the button starts out matching the stored
		// broadcast value.
		broadcast.setPressed(isBroadcast);
		broadcast.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent e) {
					
					}

					// The flag flips on press and the look follows at once, but UIController only
					// gets the new value on release, so a press with no matching release changes
					// the field and look but not the stored setting.
					public void mouseDown(MouseEvent e) {
						if (isBroadcast)
						{
							isBroadcast = false;
						} else {
							isBroadcast = true;
						}
						
						broadcast.setPressed(isBroadcast);
					}

					public void mouseUp(MouseEvent e) {
						UIController.setBroadcast(isBroadcast);
						
						
					}});
		
		
		Label reportName = new Label(shell,SWT.LEFT | SWT.WRAP);
		reportName.setBackground(black);
		reportName.setForeground(white);
		reportName.setFont(this.getFont(fontSize));
		reportName.setText("share Location");
		reportName.setBounds(10,245,180,30);
		
		location = new ImageButton(shell,"Yes-no-INACTIVE.png",
				"Yes-no-DEPRESSED.png");
		
		location.setBounds(215,235,133,52);
		location.setPressed(isReported);
		location.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent e) {
					
					}

					// Uses the same flip-on-press, store-on-release scheme as the broadcast
					// toggle, here for the location flag.
					public void mouseDown(MouseEvent e) {
						if (isReported)
						{
							isReported = false;
						} else {
							isReported = true;
						}
						
						location.setPressed(isReported);
					}

					public void mouseUp(MouseEvent e) {
						
						UIController.setReported(isReported);

					}});
		
	}

}
