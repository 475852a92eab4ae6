/*
 * Builds the stations menu on the inherited shell: a header row whose layout depends on whether
 * the player is active, a logo, four stacked navigation buttons split by one-pixel separator
 * lines, and a full-width exit bar. The constructor registers the screen with UIController, and
 * doLayout then places every widget at fixed pixel bounds. Each button shows its pressed image on
 * mouseDown and its released image on mouseUp. On mouseUp, each button hands navigation to
 * UIController or calls exit(), and most of them also close this screen. close() disposes widgets
 * that only doLayout creates, so it needs doLayout to have run first.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

public class StationsUI extends SoundtrckrAbstractUI {
	
	ImageButton createStationButton;
	
	ImageButton myStationsButton;
	
	ImageButton friendsStationsButton;
	
	ImageButton nearbyStationsButton;
	
	ImageButton playerStationButton;
	 
	ImageButton settingsButton;
	
	ImageButton exitButton;
	
	private Label stLogo;

	public StationsUI(SoundtrckrMidlet midlet) {
		super(midlet);
		// Registration happens at construction, before any layout, so the controller holds this
		// screen from the start.
		UIController.setStations(this);
	}

	public void doLayout() {
		
		Label label;
		
		// Both header variants end at x=347. Without the player, the header is 0–233 and settings
		// is 232–347. With the player, the header shrinks to 121 px, settings moves to 120–232,
		// and the player button takes 232–347.
		if(!UIController.isPlayerActive()) {
			label = new Label(shell,SWT.CENTER);
			label.setImage(loadImage("Stations-Header.png"));
			label.setBounds(0,0,233,70);
			
			settingsButton = new ImageButton(shell,"Settings-button-INACTIVE.png","Settings-button-DEPRESSED.png");
			settingsButton.setBounds(232,0,115,70);
		}
		else {
			label = new Label(shell,SWT.CENTER);
			label.setImage(loadImage("Station1-header.png"));
			label.setBounds(0,0,121,70);
			
			settingsButton = new ImageButton(shell,"Settings-button-INACTIVE2.png","Settings-button-DEPRESSED2.png");
			settingsButton.setBounds(120,0,112,70);
			
			playerStationButton = new ImageButton(shell,"Player-Station-button-INACTIVE.png","Player-Station-button-DEPRESSED.png");
			playerStationButton.setBounds(232,0,115,70);
			playerStationButton.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseUp(MouseEvent e) {					
					playerStationButton.setPressed(false);
					// Here the player is shown before this screen closes, while the menu buttons
					// below close first and then show the next screen.
					UIController.showPlayer();
					close();
				}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {}
				
				@Override
				public void mouseDown(MouseEvent e) {
					playerStationButton.setPressed(true);
				}
			});
		}
		
		label = new Label(shell,SWT.CENTER);
		label.setImage(loadImage("header_end.png"));
		// Caps the header row at 347–359, after whichever branch ran.
		label.setBounds(347,0,12,70);
		
		// Loaded once and shared by all three separator labels.
		final Image separatorImage = loadImage("line_separator.png");
	
		// Attached after the branch because settingsButton is assigned in both branches, with
		// different images and bounds.
		settingsButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				settingsButton.setPressed(false);
				// Settings does not close this screen; it passes itself to the controller instead.
				UIController.showSettings(getThis());
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				settingsButton.setPressed(true);
			}
		});
		
		stLogo = new Label(shell,SWT.CENTER);
		stLogo.setImage(loadImage("ST-Logo.png"));
		stLogo.setBounds(90,90,173,87);
		
		createStationButton = new ImageButton(shell,"Creat-station-button-INACTIVE.png","Creat-station-button-DEPRESSED.png");
		createStationButton.setBounds(15,198,331,65);
		createStationButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				createStationButton.setPressed(false);
				// On S60, a black screen is put over this one before it closes and the next screen
				// opens.
				if(UIController.isS60())
					UIController.showBlackScreen(StationsUI.this);
				close();
				UIController.showCreateStation();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				createStationButton.setPressed(true);
			}
		});
		
		Label separator = new Label(shell,SWT.CENTER);
		separator.setImage(separatorImage);
		// Buttons and separators stack without gaps: create spans y 198–263, the line is at 263,
		// my stations starts at 264 (height 63), the next line is at 328, and so on down to nearby
		// stations at 394–457.
		separator.setBounds(15,263,322,1);
		
		myStationsButton = new ImageButton(shell,"My-stations-INACTIVE.png","My-stations-DEPRESSED.png");
		myStationsButton.setBounds(15,264,331,63);
		myStationsButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				myStationsButton.setPressed(false);
				if(UIController.isS60())
					UIController.showBlackScreen(StationsUI.this);
				close();
				UIController.showMyStations();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				myStationsButton.setPressed(true);
			}
		});
		
		separator = new Label(shell,SWT.CENTER);
		separator.setImage(separatorImage);
		separator.setBounds(15,328,322,1);
		
		friendsStationsButton = new ImageButton(shell,"Friends-stations-button-INACTIVE.png","Friends-stations-button-DEPRESSED.png");
		friendsStationsButton.setBounds(15,329,331,63);
		friendsStationsButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				friendsStationsButton.setPressed(false);
				if(UIController.isS60())
					UIController.showBlackScreen(StationsUI.this);
				close();
				// Unlike the other list buttons, this call receives the closing screen itself.
				UIController.showMyFriends(StationsUI.this);
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				friendsStationsButton.setPressed(true);
			}
		});
		
		separator = new Label(shell,SWT.CENTER);
		separator.setImage(separatorImage);
		separator.setBounds(15,393,322,1);
		
		nearbyStationsButton = new ImageButton(shell,"Nearby-stations-button-INACTIVE.png","Nearby-stations-button-DEPRESSED.png");
		nearbyStationsButton.setBounds(15,394,331,63);
		nearbyStationsButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				nearbyStationsButton.setPressed(false);
				if(UIController.isS60())
					UIController.showBlackScreen(StationsUI.this);
				close();
				UIController.showNearbyStations();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				nearbyStationsButton.setPressed(true);
			}
		});
		
		exitButton = new ImageButton(shell,"Exit-INACTIVE.png","Exit-DEPRESSED.png");
		// The exit bar is the only widget spanning the full 360 px width, at the bottom from
		// y=550.
		exitButton.setBounds(0,550,360,68);
		exitButton.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				exitButton.setPressed(false);
				exit();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {}
			
			@Override
			public void mouseDown(MouseEvent e) {
				exitButton.setPressed(true);
			}
		});
	}
	
	@Override
	public void close() {
		// The superclass close runs first, then this class's own widgets. exitButton and stLogo
		// are only assigned in doLayout. Disposing the shell last also disposes its remaining
		// child widgets, as SWT disposes children with their parent.
		super.close();
		exitButton.dispose();
		stLogo.dispose();
		shell.dispose();
	}

}
