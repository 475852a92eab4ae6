package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;

/**
 * Settings screen with two toggles, broadcast and location reporting, seeded from UIController
 * when constructed.
 */
public class ApplicationSettingsUI extends SoundtrckrAbstractUI {

	ImageButton backButton ;
	ImageButton broadcastButton ;
	ImageButton locationButton ;
	
	boolean broadcast;
	boolean reported;
	
	/**
	 * The values are read once here; doLayout uses them for the buttons' starting states.
	 */
	public ApplicationSettingsUI(SoundtrckrMidlet midlet) {
		super(midlet);
		broadcast = UIController.isBroadcast();
		reported = UIController.isReported();
	}
	
	public void doLayout() {
		
		Label inviteLabel = new Label(this.shell, SWT.CENTER);
		inviteLabel.setImage(loadImage("Application-header.png"));
		inviteLabel.setBounds(0, 0, 234, 70);
		
		backButton = new ImageButton(
		this.shell,
		"Application-settings-INACTIVE.png",
		"Application-settings-DEPRESSED.png");
		backButton.setBounds(234, 0, 114, 70);
		backButton.addMouseListener(new ApplicationSettingsUI$1(this));
		
		addTitleBar();
		
		Label yourNameLabelLabel = new Label(this.shell, SWT.LEFT | SWT.WRAP);
		yourNameLabelLabel.setBackground(black);
		yourNameLabelLabel.setForeground(white);
		yourNameLabelLabel.setFont(getFont(6));
		yourNameLabelLabel.setText("Control if you stations and their location are publicly visible.");
		yourNameLabelLabel.setBounds(10, 90, 338, 60);
		
		Label emailLabel = new Label(shell, SWT.LEFT | SWT.WRAP);
		emailLabel.setBackground(black);
		emailLabel.setForeground(white);
		emailLabel.setFont(getFont(6));
		emailLabel.setText("Broadcast Music");
		emailLabel.setBounds(10, 175, 180, 30);
		
		broadcastButton = new ImageButton(
				this.shell,
				"Yes-no-INACTIVE.png",
				"Yes-no-DEPRESSED.png");
		broadcastButton.setBounds(215, 165, 133, 52);	
		// Pressed means the setting is on.
		broadcastButton.setPressed( this.broadcast );
		
		broadcastButton.addMouseListener(new ApplicationSettingsUI$2(this));
		
		Label passwordLabel = new Label(shell, SWT.LEFT | SWT.WRAP);
		passwordLabel.setBackground(black);
		passwordLabel.setForeground(white);
		passwordLabel.setFont(getFont(6));

		passwordLabel.setText("share Location");
		passwordLabel.setBounds(10, 245, 180, 30);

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
		return ui.parentUI;
	}
	
}
