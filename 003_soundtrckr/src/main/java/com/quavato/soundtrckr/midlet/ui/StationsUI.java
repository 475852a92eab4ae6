/*
 * Main stations menu: a header row, then stacked buttons for creating a station and for my,
 * friends' and nearby stations, then an exit button. Each button swaps to its pressed image on
 * mouse down and acts on mouse up, navigating through UIController. The header depends on whether
 * the player is active. When it is, a narrower header makes room for a player button. The
 * constructor registers this screen with UIController.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

public class StationsUI extends SoundtrckrAbstractUI{

	ImageButton createStation;
	ImageButton myMusic;	
	ImageButton friendsMusic;
	ImageButton nearbyMusic;
	ImageButton player;
	ImageButton settings;	
	ImageButton exit;
	boolean firstTime = true;
	Label logo;
	
	public StationsUI(SoundtrckrMidlet midlet){
		super(midlet);	
		UIController.setStations(this);
	}
	
	public void doLayout(){			
		// Without an active player, a 233-wide header is followed by settings at x=232. With one,
		// the header shrinks to 121, settings moves to x=120 with alternate images, and the player
		// button takes x=232. Both branches assign settings, so the listener added below always
		// has a target.
		if(!UIController.isPlayerActive() ){		
	    	Label stationsHeader = new Label(shell, SWT.CENTER);
			stationsHeader.setImage(this.getImage("Stations-Header.png"));
			stationsHeader.setBounds(0,0,233,70);
			settings = new ImageButton(shell, "Settings-button-INACTIVE.png", "Settings-button-DEPRESSED.png");
			settings.setBounds(232,0,115,70);
		}else{
			Label playerHeader = new Label(shell, SWT.CENTER);
			playerHeader.setImage(this.getImage("Station1-header.png"));
			playerHeader.setBounds(0,0,121,70);
	    					
			settings = new ImageButton(shell, "Settings-button-INACTIVE2.png", "Settings-button-DEPRESSED2.png");
			settings.setBounds(120,0,112,70);
	    					
			player = new ImageButton(shell, "Player-Station-button-INACTIVE.png", "Player-Station-button-DEPRESSED.png");
			player.setBounds(232,0, 115, 70);
			player.addMouseListener(new MouseListener(){

				public void mouseDoubleClick(MouseEvent e) {				
				}

				public void mouseDown(MouseEvent e) {
					player.setPressed(true);
				}

				public void mouseUp(MouseEvent e) {
					player.setPressed(false);		
					UIController.showPlayer();
					close();
				}			
			});
		}
		
		// The end cap at x=347, width 12, reaches x=359 and closes the 360-pixel-wide header
		// strip.
		Label headerEnd = new Label(shell, SWT.CENTER);
		headerEnd.setImage(this.getImage("header_end.png"));
		headerEnd.setBounds(347,0,12,70);
		
		Image separatorImage = this.getImage("line_separator.png");
		
		settings.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				settings.setPressed( true );
			}

			public void mouseUp(MouseEvent e) {
				settings.setPressed( false );
				UIController.showSettings(getThis());				
			}			
		});	
		
		logo = new Label(shell, SWT.CENTER);
		logo.setImage(this.getImage("Create-Profile-logo.png"));
		logo.setBackground(black);
		logo.setBounds(45,90,271,61);
		
		int createStationY = 197, createStationHeight = 65;
									
		createStation = new ImageButton(shell, "Creat-station-button-INACTIVE.png", "Creat-station-button-DEPRESSED.png");
		// Rows are stacked with 1-pixel separators between them. This row ends at 198+65=263,
		// where the first separator sits. The next row spans 264 to 327, the separator sits at
		// 328, the next row starts at 329, and so on down to nearby at 394.
		createStation.setBounds(15,198,331,65);
		createStation.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				createStation.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				// On S60, showBlackScreen receives this screen before it closes. Here the screen
				// closes before the next one is shown, the reverse of the player button's order.
				createStation.setPressed(false);
				if (UIController.isS60()){
					UIController.showBlackScreen(StationsUI.this);
				}
				close();
				UIController.showCreateStation();
			}			
		});
		
		//SEPARATOR
		Label separator1 = new Label(shell, SWT.CENTER);
		separator1.setImage(separatorImage);
		separator1.setBounds(15,263,322,1);
	
		myMusic = new ImageButton(shell, "My-stations-INACTIVE.png", "My-stations-DEPRESSED.png");
		myMusic.setBounds(15,264,331,63);
		myMusic.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				myMusic.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				myMusic.setPressed(false);
				if (UIController.isS60()){
					UIController.showBlackScreen(StationsUI.this);
				}
				close();
				UIController.showMyStations();
			}			
		});
		
		//SEPARATOR
		Label separator2 = new Label(shell, SWT.CENTER);
		separator2.setImage(separatorImage);
		separator2.setBounds(15,328,322,1);
	
		friendsMusic = new ImageButton(shell, "Friends-stations-button-INACTIVE.png", "Friends-stations-button-DEPRESSED.png");
		friendsMusic.setBounds(15,329,331,63);
		friendsMusic.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				friendsMusic.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				friendsMusic.setPressed(false);
				if (UIController.isS60()){
					UIController.showBlackScreen(StationsUI.this);
				}
				close();
				// Unlike the other destinations, the friends screen receives this screen as an
				// argument.
				UIController.showMyFriends(StationsUI.this);
			}			
		});
		
		//SEPARATOR
		Label separator3 = new Label(shell, SWT.CENTER);
		separator3.setImage(separatorImage);
		separator3.setBounds(15,393,322,1);
	
		nearbyMusic = new ImageButton(shell, "Nearby-stations-button-INACTIVE.png", "Nearby-stations-button-DEPRESSED.png");
		nearbyMusic.setBounds(15,394,331,63);
		nearbyMusic.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				nearbyMusic.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				nearbyMusic.setPressed(false);
				if (UIController.isS60()){
					UIController.showBlackScreen(StationsUI.this);
				}
				close();
				UIController.showNearbyStations();
			}			
		});
		
		// Marks that the layout has been built once.
		firstTime = false;
		exit = new ImageButton(shell, "Exit-INACTIVE.png", "Exit-DEPRESSED.png");
		exit.setBounds(0,550,360,68);
		exit.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				exit.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				exit.setPressed(false);
				// Calls the inherited exit rather than close.
				exit();						
			}			
		});	
		
	}
	
	/**
	 * Requires doLayout to have run, since exit and logo are only assigned there and would be null
	 * otherwise. The shell is disposed last, after the parent's close and the two widgets.
	 */
	public void close(){
		super.close();
		exit.dispose();
		logo.dispose();
		shell.dispose();
	}
}
