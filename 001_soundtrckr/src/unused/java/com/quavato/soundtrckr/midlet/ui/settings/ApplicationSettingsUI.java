/*
 * Builds the application settings screen: a header, a back button, and two yes/no toggles, one for
 * broadcasting music and one for sharing location. The constructor reads both current values from
 * the controller. doLayout then shows each toggle pressed when its value is true, and the listener
 * classes flip the fields and write them back. The buttons and flags are package-visible so those
 * listeners can reach them.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

public class ApplicationSettingsUI extends SoundtrckrAbstractUI {

	ImageButton backButton ;
	ImageButton broadcastButton ;
	ImageButton locationButton ;
	
	/**
	 * This is the current broadcast choice: it is seeded from the controller, shown by
	 * broadcastButton's pressed state and flipped by its listener.
	 */
	boolean broadcast;
	/**
	 * This is the current location-sharing choice, kept in step with locationButton the same way.
	 */
	boolean reported;
	
	public ApplicationSettingsUI(SoundtrckrMidlet midlet) {
		super(midlet);
		broadcast = UIController.isBroadcast();
		reported = UIController.isReported();
	}
	
	public void doLayout() {
		
		Label headerLabel = new Label(this.shell, SWT.CENTER);
		headerLabel.setImage(loadImage("Application-header.png"));
		// The header spans x 0 to 234, and the back button starts at 234 with width 114, so
		// together they cover 0 to 348 across the top 70 pixels.
		headerLabel.setBounds(0, 0, 234, 70);
		
		backButton = new ImageButton(
		this.shell,
		"Application-settings-INACTIVE.png",
		"Application-settings-DEPRESSED.png");
		backButton.setBounds(234, 0, 114, 70);
		backButton.addMouseListener(new ApplicationSettingsUI$1(this));
		
		addTitleBar();
		
		Label descriptionLabel = new Label(this.shell, SWT.LEFT | SWT.WRAP);
		descriptionLabel.setBackground(black);
		descriptionLabel.setForeground(white);
		descriptionLabel.setFont(getFont(6));
		descriptionLabel.setText("Control if you stations and their location are publicly visible.");
		descriptionLabel.setBounds(10, 90, 338, 60);
		
		Label broadcastLabel = new Label(shell, SWT.LEFT | SWT.WRAP);
		broadcastLabel.setBackground(black);
		broadcastLabel.setForeground(white);
		broadcastLabel.setFont(getFont(6));
		broadcastLabel.setText("Broadcast Music");
		broadcastLabel.setBounds(10, 175, 180, 30);
		
		broadcastButton = new ImageButton(
				this.shell,
				"Yes-no-INACTIVE.png",
				"Yes-no-DEPRESSED.png");
		broadcastButton.setBounds(215, 165, 133, 52);	
		// The button opens showing the value read in the constructor, so the screen starts
		// matching the stored choice.
		broadcastButton.setPressed( this.broadcast );
		
		broadcastButton.addMouseListener(new ApplicationSettingsUI$2(this));
		
		Label locationLabel = new Label(shell, SWT.LEFT | SWT.WRAP);
		locationLabel.setBackground(black);
		locationLabel.setForeground(white);
		locationLabel.setFont(getFont(6));

		locationLabel.setText("share Location");
		locationLabel.setBounds(10, 245, 180, 30);

		locationButton = new ImageButton(
				this.shell,
				"Yes-no-INACTIVE.png",
				"Yes-no-DEPRESSED.png");
		locationButton.setBounds(215, 235, 133, 52);	
		locationButton.setPressed( this.reported );
		
		locationButton.addMouseListener(new ApplicationSettingsUI$3(this));
		
	}

	// access helper for the listener classes
	static SoundtrckrAbstractUI parentUIOf(ApplicationSettingsUI ui) {
		// Gives the listener classes the screen to return to.
		return ui.parentUI;
	}
	
}
