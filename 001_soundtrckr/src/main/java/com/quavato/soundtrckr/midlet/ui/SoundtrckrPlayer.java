/*
 * Plays a station as a rotating pool of three slots, each holding a song, a media player, a worker
 * thread and an artwork image, and draws the player screen around it. setStation, restartStation
 * and setStationFromArtist reset the pool and fill it on a background thread. Slot 0 starts as
 * soon as its player is ready, while the others wait prefetched. Every STARTED event from a player
 * enables the controls, allows skipping again and starts a thread that polls media time into the
 * progress bar once a second. A skip or the end of a song stops the current slot, moves
 * currentIndex and nextIndex one step round the pool, starts the next player and refills the slot
 * just left. These threads share the indexes and the stopped, started and skipDisabled flags, and
 * most widget changes go through UIController.executeInUIThread.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.midlet.ui.widgets.S60ShareDialog;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrConnection;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import javax.microedition.location.Coordinates;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Slider;

public class SoundtrckrPlayer extends SoundtrckrAbstractUI implements SPlayer, PlayerListener {
	
	/**
	 * Volume control of the player now playing; it is replaced each time a player starts, and
	 * stays null until the first one does.
	 */
	VolumeControl			volumeControl;
	Slider					volumeSlider;
	private ImageButton		stationsButton;
	private ImageButton 	stationDetailButton;
	private Label songDetailLabel;	
	
	Label					albumArtLarge, albumArtSmall, songInfoLabel;
	Label 					loadingLabel;
	ProgressBar				progressBar;
	
	Label					elapsedLabel,remainingLabel;
	ImageButton				friendsButton, arrowButton, playPauseButton, skipButton, gearButton, volumeButton;
	Image 					personImage=null;
	/* Pool Size */
	private int 			poolSize = 3;
	
	/**
	 * Highest slot number, 2 for a pool of three; the index rotation wraps from here back to 0.
	 */
	int 					lastIndex = poolSize-1;
	
	/**
	 * Parallel per-slot arrays: players[i] plays songs[i], threads[i] is the worker that built or
	 * switched it, and artworks[i] is its 220x220 cover.
	 */
	Player[]				players = new Player[poolSize];
	Song[]					songs = new Song[poolSize];
	private Thread[] 		threads = new Thread[poolSize]; 
	private Image[]			artworks = new Image[poolSize];
	Station					station;
	
	/**
	 * Slot playing now and slot shown as next; advanceSong moves them together, for example 0/1,
	 * then 1/2, then 2/0, then back to 0/1.
	 */
	private int				currentIndex = 0;
	private int 			nextIndex = 1;
	
	
	SoundtrckrDAO			dao;
	
	/**
	 * Static, so the slider level outlives this screen and is applied to every player that starts.
	 */
	static int				volumeLevel = 50;
	private boolean 		paused = false;
	private boolean			muted = false;
	
	
	/**
	 * Slot that advanceSong refills with a new song after playback has moved on from it.
	 */
	int						reloadIndex = lastIndex;
	/**
	 * Set by advanceSong and cleared when the new player reports STARTED, so that only one skip
	 * runs at a time.
	 */
	public boolean			skipDisabled = false;
	private String 			lastArtistName;
	
	Label 					ownerImageLabel;
	private Menu			shareMenu;
	
	
	private Thread			trackingThread;
	
	
	/* Is sonund stopped by an event not by the user */
	boolean					stopped = false;
	/**
	 * False until a player reports STARTED; the share, play/pause, skip and gear buttons ignore
	 * presses while it is false.
	 */
	private boolean						started = false;
	
	private int margin = 10;
	/**
	 * Keeps the progress polling loop running; clearing it makes the loop end after its current
	 * pass.
	 */
	boolean tracking;
	/**
	 * Length of the current song, in the same units as media time (microseconds) when it comes
	 * from the player.
	 */
	long duration;
	/**
	 * Player that the progress loop polls; it is kept apart from the pool so it can be closed once
	 * its slot holds a newer player.
	 */
	Player currentPlayer;

	public SoundtrckrPlayer(SoundtrckrMidlet midlet) {
		super(midlet);
		dao = UIController.getSoundtrckrDAO();
	}
	
	
	
	
	/**
	 * Stations are compared by name only; if the name is the one already playing, just the artwork
	 * and detail views are refreshed and playback carries on.
	 */
	public void setStation(Station station) { 
		
		if(this.station!=null && this.station.getName().equals(station.getName())) {
			// This is the same staion we are already playing
			updateAlbumArtwork();
			updateStationDetail();
			return;
		} else {
			resetPlayer();
			
		}
		
			
		
		this.station = station;
		// Songs are fetched and players built off the calling thread, because each slot needs DAO
		// calls and media prefetching.
		new Thread() {
			public void run() {
				loadSongs();
				
				
			};
			
		}.start();

		// Runs while the songs are still loading, so the station's name and owner appear before
		// any audio.
		updateStationDetail();
	}

	/**
	 * Reloads the current station from scratch; advanceSong falls back to this when switching or
	 * refilling a slot fails.
	 */
	public void restartStation() {
		resetPlayer();
		new Thread() {
			public void run() {
				loadSongs();
				
				
			};
			
		}.start();
		updateStationDetail();
		
	}
	
	/**
	 * Returns the pool to its empty state: current 0, next 1, reload 2, and controls locked until
	 * the next STARTED event.
	 */
	public void resetPlayer() {
		started = false;
		
		try {
		// Players are torn down only once a station has been set; deallocatePlayers also sets
		// stopped, which halts any skip thread still running.
		if(station!=null) 
			deallocatePlayers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		currentIndex = 0;
		nextIndex = 1;
		reloadIndex = lastIndex;
		// Before doLayout the labels are still null, so the exception is swallowed and resetting
		// still works.
		try {
		elapsedLabel.setText("-00:00");
		remainingLabel.setText("-00:00");
		} catch (Exception e) {
			
		}

	}
	
	
	/**
	 * A repeated request for the same artist name is ignored; the name is kept even if another
	 * station is chosen later.
	 */
	public void setStationFromArtist(final ArtistSearchResult result) {
		if(result.getName().equals(this.lastArtistName))
			return;
		this.lastArtistName = result.getName();
		
			
				
		System.out.println("Before Api call");
		
		System.out.println("Before Reset Player");
		
		resetPlayer();
		
		System.out.println("Before Create Thread");
		
				
		new Thread() {
			public void run() {
			
				
				try {
				// The station is created on the server at the current location, and its first song
				// comes from the creation reply when it has one.
				Coordinates c = UIController.getLocation();
				

					SoundtrckrConnection.setMP3(UIController.useMP3());
					
					// A failure here shows an error and ends the load, so no song from before is
					// played.
					station = dao.createStation(result, c.getLatitude(), c.getLongitude());
					
					if(station.getSong()!=null) {
						songs[0] = station.getSong();
					} else 
						songs[0] = dao.getNextSong(station, true);
					
					
				} catch (Exception e) {
					System.err.println("Set Station from Artist 1");
					e.printStackTrace();
					// If the station cannot be created, the user sees the error and no slot is
					// filled.
					showStationError();
					return;
				}
				
				
				// Only the first song is fetched with the user's MP3 setting; the remaining slots
				// are fetched with the flag turned off.
				SoundtrckrConnection.setMP3(false);
				
				// Slot 0 already holds its song, so only slots 1 and 2 are fetched here; a failure
				// in fetching or starting a slot is logged and the loop goes on to the next one.
				for (int i = 0; i < songs.length; i++) {
					
					try {
					Thread.sleep(100);
					
					
						
						if(i >0)
						{	
							
								songs[i] = dao.getNextSong(station, false);
						}
					} catch (Exception e) {
						System.err.println("Set Station from Artist 2");
						e.printStackTrace();
					}
					
				
					
					try {
					initializePlayback(songs[i], i);
					showArtwork(i);
					updateStationDetail();
					} catch (Exception e) {
						System.err.println("Set Station from Artist 3");
						e.printStackTrace();
						
					}
					
				}
			}
			}.start();
		
	}
	
	
	
	

	/* Hides the progress tip and tells the user the station cannot be played. */
	private void showStationError() {
		UIController.executeInUIThread(new Runnable() {
			
			public void run() {
				SoundtrckrPlayer.this.tip.setVisible(false);
				TimedMessageBox tb = new TimedMessageBox(shell, SWT.ICON_ERROR);
				tb.setMessage("Could not play station.  Please go back and select another stations");
				tb.open();
			}
		});
	}

	/**
	 * Fills every slot in order for the current station, which must already be set; the first
	 * fetch passes true and the user's MP3 setting, the others pass false.
	 */
	protected final void loadSongs() {
		for (int i = 0; i < songs.length; i++) {
			if(i==0)
				SoundtrckrConnection.setMP3(UIController.useMP3());
			else
				SoundtrckrConnection.setMP3(false);
			songs[i] = dao.getNextSong(station, (i==0));
			// A missing song shows the station error and leaves the remaining slots empty.
			if(songs[i]==null) {
				showStationError();
				return;
			}
		
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Both calls start their own threads, so this loop does not wait for the player or the
			// artwork download.
			initializePlayback(songs[i], i);
			showArtwork(i);
			
		}
		
	}
	
	
	
	/**
	 * Builds slot i's player on its own thread: it creates the player from the song URL, then
	 * realizes, prefetches and registers for events. Only slot 0 is started here; the other slots
	 * stay prefetched until advanceSong starts them. On any error the trace is printed and the
	 * slot's player may stay null.
	 */
	public void initializePlayback(final Song song, final int i) {
		
		
		threads[i] = new Thread() {
			public void run() { 
			try {
				players[i] = Manager.createPlayer(song.getUrl());
				players[i].realize();
				players[i].prefetch();
				players[i].addPlayerListener(getListener());
				if(i==0) {
					// A new player has its own volume control, so the stored level and mute are
					// applied again each time a player starts.
					volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
					volumeControl.setLevel(getVolumeLevel());
					volumeControl.setMute(muted);
					players[0].start();
					// Each song that starts is logged to analytics, added to the song history and
					// stamped with the station id.
					UIController.logGoogleAnalytics("Play", "Song", songs[0].getTitle());
					UIController.addSong(songs[0]);
					songs[0].setStationId(station.getStationId());
				} 
					
			

			} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threads[i].start();
		
		
	
	}
	
	
	/**
	 * Lets the anonymous threads register this screen as the PlayerListener, since inside them
	 * "this" is the thread.
	 */
	public SoundtrckrPlayer getListener() { 
		return this;	
	}
	
	
	
	
	/**
	 * Registers the screen with UIController and builds every widget at fixed pixel positions. The
	 * indeterminate tip is shown at the end and hidden by the first STARTED event.
	 */
	public void doLayout() {
		
		UIController.setPlayer(this);
		
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Starting Station");
		
		// If a top-button image fails to load, the error is logged and the rest of the screen is
		// still built.
		try {
		stationsButton = new ImageButton(shell, "Stations-button.png", "Stations-button.png");
		stationsButton.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent arg0) {
				System.err.println("Mouse Up");
				
			}
			
			public void mouseDown(MouseEvent arg0) {
			
			UIController.showStations();
			
			}
			
			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
				
			}
		});
	
		stationsButton.setBounds(0,0,102,91);
		
		stationDetailButton = new ImageButton(shell, "Station-detail-button-INACTIVE.png", "Station-detail-button-DEPRESSED.png");
		stationDetailButton.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent arg0) {
				System.err.println("Mouse Up");
				
			}
			
			public void mouseDown(MouseEvent arg0) {
			
			showStationDetail();
			
			}
			
			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
				
			}
		});
		
		stationDetailButton.setBounds(140,0,220,91);
		
		
		
	
		} catch(Exception e) { e.printStackTrace();  }
		
		
		
		
		albumArtLarge = new Label(shell, SWT.CENTER);
		albumArtLarge.setImage(getImage("missing_album_art_lg.png"));
		
		albumArtSmall = new Label(shell, SWT.CENTER);
		albumArtSmall.setImage(getImage("missing_album_art_sm.png"));
		albumArtSmall.setBounds(margin+225, 175, 105, 105);
		
		albumArtLarge.setBounds(margin+5,120,220,220);
		
		
		
		// Tapping the small "next" artwork skips like the skip button, but it does not check
		// started and shows no tip first.
		albumArtSmall.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent arg0) {
				
				
			}
			
			public void mouseDown(MouseEvent arg0) {
			
			advanceSong();
			
			}
			
			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
				
			}
		});
		
		
		
		 // Overlays the small artwork; it later shows the next song's artist.
		 loadingLabel = new Label(shell, SWT.CENTER);
		 
		 loadingLabel.setText("Loading......");
		 loadingLabel.setFont(getFont(4));
		 loadingLabel.setBackground(black);
		 loadingLabel.setForeground(white);
		 loadingLabel.setBounds(240+5, 285, 105, 35);
		 
		 
		
		elapsedLabel = new Label(shell, SWT.CENTER);
	
		elapsedLabel.setFont(getFont(5));
		elapsedLabel.setText("00:00");
		elapsedLabel.setBounds(margin, 363-5, 45, 18);
		
		 progressBar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		
		
		progressBar.setBounds(margin+45, 371-5, 245, 8);
		
		remainingLabel = new Label(shell, SWT.CENTER);
		remainingLabel.setFont(getFont(5));
		remainingLabel.setText("-00:00");
		remainingLabel.setBounds(margin+45+245, 363-5, 45, 18);
		
		
		songDetailLabel = new Label(shell, SWT.CENTER);
		songDetailLabel.setImage(getImage("songDetail.png"));
		songDetailLabel.setBounds(margin, 405, 339, 81);
		
		songInfoLabel = new Label(shell, SWT.LEFT); 
		songInfoLabel.setFont(getFont(6));
		songInfoLabel.setBackground(new Color(shell.getDisplay(), 53, 63, 72));
		songInfoLabel.setForeground(white);
		
		
		

		
		// With no station yet the label says "Loading..."; otherwise it stays blank until the
		// artwork code fills in artist and title.
		if(station==null) { 
			
			songInfoLabel.setText("Loading...");
		} 
		
		songInfoLabel.setBounds(margin+15, 410, 300, 65);
		
		volumeButton = new ImageButton(shell, "volume.png", "volume-mute.png");
		
		volumeButton.setBounds(margin+2, 518-1, 37, 31);
		volumeButton.setPressed(muted);
		// Press toggles the mute flag and the image, and release applies it to the current player;
		// with no player yet, the flag is applied when the next one starts.
		volumeButton.addMouseListener(new MouseListener() {
			
		
			public void mouseDown(MouseEvent arg0) {
			muted = !muted;	
			volumeButton.setPressed(muted);
			}

			public void mouseDoubleClick(MouseEvent e) {
				
			}

			public void mouseUp(MouseEvent e) {
				if(volumeControl!=null) {
					volumeControl.setMute(muted);
				}
				
			}
		});
		
		volumeSlider = new Slider(shell, SWT.HORIZONTAL);
		volumeSlider.setMaximum(0);
		volumeSlider.setMaximum(100);
		volumeSlider.setBackground(black);
		volumeSlider.setForeground(black);
		volumeSlider.setBounds(margin+46,520-1,283,30);
		volumeSlider.setSelection(50);
		volumeSlider.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
			// The stored level is what getVolumeLevel hands to each newly started player.
			volumeLevel = volumeSlider.getSelection();
				if(volumeControl!=null)
				volumeControl.setLevel(volumeSlider.getSelection());
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		friendsButton = new ImageButton(shell, "Friends-icon-INACTIVE.png", "Friends-icon-DEPRESSED.png");
		
		friendsButton.setBounds(0,579,73,61);	
		friendsButton.addMouseListener(new MouseListener() {
				public void mouseUp(MouseEvent arg0) {
					friendsButton.setPressed(false);
					UIController.showMyFriends(getThis());
				}
				
				public void mouseDown(MouseEvent arg0) {
					friendsButton.setPressed(true);
					
				}
				
				public void mouseDoubleClick(MouseEvent arg0) {
					System.err.println("Mouse Double");
					
				}
				});
		
		arrowButton = new ImageButton(shell, "Arrow-button-INACTIVE.png", "Arrow-button-DEPRESSED.png");
		
		arrowButton.setBounds(72,578+1,71,61);	
		arrowButton.addMouseListener(new MouseListener() {

			// Release opens the share dialog for the song in the current slot and its station.
			public void mouseUp(MouseEvent arg0) {
				if(!started) 
					return;
				arrowButton.setPressed(false);
				
				S60ShareDialog sd = new S60ShareDialog(shell, SWT.APPLICATION_MODAL, songs[currentIndex], station);
				sd.open();
				
			}
			
			public void mouseDown(MouseEvent arg0) {
				if(!started) 
					return;
			
				arrowButton.setPressed(true);
				
			}
			
			public void mouseDoubleClick(MouseEvent e) {
				
				
				
			}
		});
		

		

		// Must come after arrowButton is created, because the menu is parented to that button's
		// widget.
		createShareMenu();
		
		
		
		
		playPauseButton = new ImageButton(shell, "Pause-button.png", "Play_button.png");
		
		playPauseButton.setBounds(143,579,66,61);	
		playPauseButton.addMouseListener(new MouseListener() {

			// Press has already flipped paused, so release acts on the new value: true stops the
			// current player, false restarts it.
			public void mouseUp(MouseEvent arg0) {
				if(!started) 
					return;
				if(paused) {
					stopCurrentPlayer();
				} else {
					startCurrentPlayer();
				}
				
				
			}
			
			public void mouseDown(MouseEvent arg0) {
				if(!started) 
					return;
				paused = !paused;
			
				playPauseButton.setPressed(paused);
				
			}
			
			public void mouseDoubleClick(MouseEvent e) {
				
				
				
			}
		});
		
		
		skipButton = new ImageButton(shell, "Skip-button-INACTIVE.png", "Skip-button-DEPRESSED.png");
		
		skipButton.setBounds(209,579,77,61);	
		skipButton.addMouseListener(new MouseListener() {
				public void mouseUp(MouseEvent arg0) {
					
					if(!started) 
						return;
					skipButton.setPressed(false);
					
				}
				
				// The skip starts on press, with a loading tip shown while the next slot is
				// switched in.
				public void mouseDown(MouseEvent arg0) {
					if(!started) 
						return;
					skipButton.setPressed(true);
					if(tip==null) 
						tip = new TaskTip(shell, SWT.INDETERMINATE);
					tip.setText("Loading Song..");
					tip.setVisible(true);
					advanceSong();	
					
				}
				
				public void mouseDoubleClick(MouseEvent arg0) {
					
					
				}
		});
		
		
		gearButton = new ImageButton(shell, "Gear-INACTIVE.png", "Gear-DEPRESSED.png");
		
		gearButton.setBounds(286,579,73,61);	
		gearButton.addMouseListener(new MouseListener() {
	
			
		public void mouseDown(MouseEvent arg0) {
				if(!started) 
					return;
				gearButton.setPressed(true);
			
				
			}

			public void mouseDoubleClick(MouseEvent arg0) {
				
			}

			public void mouseUp(MouseEvent arg0) {
				if(!started) 
					return;
				gearButton.setPressed(false);
				
				UIController.showSettings(getThis());
				
				
			}
		});
		
		
		// The tip stays up until playerUpdate receives STARTED.
		tip.setVisible(true);
	}

	
	/* Create the Pop Menu for The Share Button */
	public void createShareMenu() {
	
		// Pop-up menu with email, server-share and Twitter entries, each acting on the current
		// station.
		shareMenu = new Menu(arrowButton.getImageButton());
		
		MenuItem emailShare = new MenuItem(shareMenu, SWT.PUSH);
		emailShare.setText("Share by Email");
		emailShare.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				UIController.sendStationEmail(station);
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
				
			}
		});
		MenuItem soundTrackShare = new MenuItem(shareMenu, SWT.PUSH);
		soundTrackShare.setText("Share on Soundtracker");
		soundTrackShare.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				
				UIController.showShareUI(station);
				
				
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		MenuItem twitterShare = new MenuItem(shareMenu, SWT.PUSH);
		twitterShare.setText("Share on Twitter");
		twitterShare.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
			
				// Twitter posting needs a connection made first in Settings; otherwise the user is
				// told so and nothing is posted.
				if(!TwitterConnection.isConnected())  {
					TimedMessageBox tb = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
					tb.setMessage("You must first connect to Twitter in Settings.");
					tb.open();
					return;
				}
				
				// The message uses the station and the current song's artist, and it is posted
				// only after the user confirms it.
				String str = TwitterConnection.createShareMessage(station, songs[currentIndex].getArtist());
				ConfirmBox cb  = new ConfirmBox(shell, SWT.NONE);
				cb.setText("Post Twitter Status");
				cb.setMessage("Do you want to post the status \""+str+"\" on Twitter?");
				if(cb.open()) {
					
					TwitterConnection.shareSation(station, songs[currentIndex].getArtist());
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		
	
	}
	
	
	/* Skips to the next song in the pool and reloads the freed slot */
	private void advanceSong() {
		// A skip still under way ignores further ones until its player reports started.
		if(skipDisabled)
			return;
		// Cleared only by playerUpdate on STARTED; if the next player never starts, skips stay
		// blocked until a reset.
		skipDisabled = true;
		
		// Interrupts whatever thread last worked on this slot before replacing it with the switch
		// thread.
		if(threads[currentIndex]!=null) {
		threads[currentIndex].interrupt();
		}
		// Stopping, deallocating, starting and fetching all block, so the whole switch and refill
		// run on this slot's thread.
		threads[currentIndex] = new Thread() {
			public void run() {
				System.err.println("RUN PLAYER 4");
				try {
					// Remembers the slot being left, because the rotation below changes
					// currentIndex before the refill.
					reloadIndex = currentIndex;
					stopCurrentPlayer();
					
					players[currentIndex].deallocate();
					
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							if(tip==null) 
								tip = new TaskTip(shell, SWT.INDETERMINATE);
							tip.setText("Loading...");
							tip.setVisible(true);
						}
					});
					
					// Example: current 2 moves to current 0 and next 1; current 1 moves to current
					// 2 and next 0.
					if(currentIndex == lastIndex) {
						// At the end of the list go to the top
						currentIndex = 0;
						nextIndex = 1;
					} else {
					
						// add one to the current index
						currentIndex++;
					
						if(currentIndex==lastIndex) {
							nextIndex = 0;
						} else {
							nextIndex = currentIndex +1;
						}
						
					}
					// stopped is set by deallocatePlayers, so a reset during the switch ends it
					// here.
					if(stopped) 
						 return;
					updateAlbumArtwork();
					
					// Each player has its own volume control, so the stored level and mute are
					// applied again before it starts.
					volumeControl = (VolumeControl) players[currentIndex].getControl("VolumeControl");
					volumeControl.setLevel(getVolumeLevel());
					volumeControl.setMute(muted);
					
					players[currentIndex].start();
					
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							if(tip!=null)
								tip.setVisible(false);
						}
					});
					
					songs[currentIndex].setStationId(station.getStationId());
					UIController.logGoogleAnalytics("Play", "Song", songs[currentIndex].getTitle());
					UIController.addSong(songs[currentIndex]);
					
				} catch (Exception e) {
					// Any failure in the switch reloads the whole station.
					System.err.println("Exception in Player run 4");
					e.printStackTrace();
					restartStation();
				} 
				// Refills the slot just left with a fresh song, artwork and prefetched player,
				// which is not started. The stopped check before each blocking step ends the
				// refill once a reset has happened.
				try {
					
					if(stopped) 
						 return;
					songs[reloadIndex] = dao.getNextSong(station, false);
					if(stopped) 
						 return;
					prefetchArtwork(reloadIndex);
					if(stopped) 
						 return;
					players[reloadIndex] = Manager.createPlayer(songs[reloadIndex].getUrl());
					if(stopped) 
						 return;
					players[reloadIndex].realize();
					if(stopped) 
						 return;
					players[reloadIndex].addPlayerListener(getListener());
					if(stopped) 
						 return;
					players[reloadIndex].prefetch();
					
					
				} catch (Exception e) { 
					System.out.println("EXCEPTION Starting song");
					e.printStackTrace();
					restartStation();
					
					
				}
				
				
			};
		};
		threads[currentIndex].start();
		
	}

	
	
	/**
	 * Stops the current slot's player if it exists and logs any error; pause and advanceSong both
	 * use it.
	 */
	public void stopCurrentPlayer() {
		
		try {
			if(players[this.currentIndex]!=null)
				players[currentIndex].stop();
		} catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
	}
	
	
	/**
	 * Resumes the current slot's player if it exists; errors are ignored.
	 */
	private void startCurrentPlayer() {
		if(currentIndex < 0) 
			return;
		try {
			if(players[this.currentIndex]!=null)
				players[currentIndex].start();
		} catch (Exception ex) {
			
		}
	}
	
	
	
	/**
	 * Ends progress tracking, marks playback as stopped so running skip threads return, then
	 * closes every player.
	 */
	public void deallocatePlayers() {
		tracking = false;
		stopped = true;
		
		this.stopCurrentPlayer();
		
		if(trackingThread!=null)
			trackingThread.interrupt();
		
		
		for (int i = 0; i < players.length; i++) {
			// A slot's player is closed, and its thread interrupted, only when the player exists.
			if(players[i]!=null) {
				try {
					players[i].close();
					threads[i].interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		if(currentPlayer!=null) {
			try {
				// The player the tracking code last used may have left its slot already, so it is
				// closed too.
				currentPlayer.close(); 
			} catch(Exception e) { 
			}
		}
		
	}

	

	
	/**
	 * Shows the station name, owner name and owner picture in two steps. The first thread posts
	 * labels with a 40x40 placeholder or cached picture. The second downloads the owner's picture
	 * when needed and lays a new label over the first. Each call creates new labels at the same
	 * positions.
	 */
	public void updateStationDetail() {
		new Thread() {
			public void run() {
				
			
				
		try {
			
	
		UIController.executeInUIThread(new Runnable() {
			public void run() {
				
				
				try {
					
					// The placeholder person image is loaded and scaled to 40x40 only once, then
					// kept in personImage.
					if(personImage==null) {	
				
					personImage = getImage("missing_person.png");
				
					ImageData imgData = personImage.getImageData()
					.scaledTo(40,40);
					personImage = new Image(shell.getDisplay(), imgData);
				
					}
					
					// Add Station Owner Label
					Label stationOwnerLabel = new Label(shell, SWT.LEFT);
					// A new station shows the current user's name instead of an owner name.
					if(station.isNewStation())
						stationOwnerLabel.setText(UIController.getUser().getName());
					else
						stationOwnerLabel.setText(station.getOwnerName());
					stationOwnerLabel.setForeground(white);
					stationOwnerLabel.setBackground(new Color(shell.getDisplay(), 0, 67, 125));
					stationOwnerLabel.setFont(getFont(4));
					stationOwnerLabel.setBounds(210, 45, 100, 20);
					
			
					
					// Add Staion Name Label
					Label stationTitle = new Label(shell, SWT.LEFT);
					stationTitle.setText(station.getName());
					stationTitle.setBackground(new Color(shell.getDisplay(), 43, 110, 172));
					stationTitle.setForeground(white);
					stationTitle.setFont(getFont(7));
					stationTitle.setBounds(155, 0, 200, 33);
					
					
					ownerImageLabel = new Label(shell, SWT.CENTER);
					
					// A station with no owner is given the current user, so the picture lookup
					// that follows has an owner.
					if(station.getOwner()==null)
						station.setOwner(UIController.getUser());
					
					if(station.getOwner().getImageData()!=null) {
				
					ImageData imgData = station.getOwner().getImageData();
					ownerImageLabel.setImage(new Image(shell.getDisplay(), imgData.scaledTo(40,40)));
					} else {
						personImage = getImage("missing_person.png");
						
						ImageData imgData = personImage.getImageData()
						.scaledTo(40,40);
						personImage = new Image(shell.getDisplay(), imgData);
						ownerImageLabel.setImage(personImage);
					}
			
					ownerImageLabel.setBounds(160, 45, 40, 40);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			};
		}.start();
		
		
		
	new Thread() {
		public void run() {
			
			try {
			

			// Without a picture URL, the placeholder or cached picture from the first thread
			// stays.
			if(station.getOwner().getOwnerImageURL()==null)
				return;
			
				
				final ImageData data; 
				// The picture is downloaded only once and cached on the owner; later calls rescale
				// the cached data.
				if(station.getOwner().getImageData()==null) {
					data = getImageData(station.getOwner().getOwnerImageURL()).scaledTo(40,40);
					station.getOwner().setImageData(data);
				} else {
					data = station.getOwner().getImageData().scaledTo(40,40);
				}
			
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					
					try {
					System.err.println("RUN PLAYER 8");
					Image ownerImage = new Image(shell.getDisplay(), data);
					
					
						
					Label ownerImagLabel = new Label(shell, SWT.CENTER);
				
					ownerImagLabel.setImage(ownerImage);
					
					ownerImagLabel.setBounds(160, 45, 40, 40);	
					// Moves the new label to the top of the drawing order, above the one posted by
					// the first thread.
					ownerImagLabel.moveAbove(null);
					}  catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});} catch (Exception e) {
				
				e.printStackTrace();
				}
		};
	}.start();
	}
	
	
	
	
	
	
	
	/**
	 * Redraws the artwork for the current and next slots after a switch; it runs on the UI thread
	 * and logs any failure, such as a next slot whose artwork has not loaded yet.
	 */
	public void updateAlbumArtwork() {
		new Thread() {
			public void run() {
				System.err.println("RUN PLAYER 9");
				try {
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						
						try {
						albumArtLarge.setImage(artworks[currentIndex]);
						songInfoLabel.setAlignment(SWT.LEFT);
						songInfoLabel.setText(songs[currentIndex].getArtist() +'\n'+ songs[currentIndex].getTitle());
						Image small = albumArtSmall.getImage();
						// A new 105x105 copy is made, so the small label never holds a pool
						// artwork that prefetchArtwork might dispose.
						albumArtSmall.setImage(new Image(shell.getDisplay(), artworks[nextIndex].getImageData().scaledTo(105, 105)));
						
						if(songs[nextIndex]!=null) {
							loadingLabel.setText(songs[nextIndex].getArtist());
						}
						// The image it replaced is freed, unless it is a pool artwork.
						if(small!=artworks[currentIndex] && small!=artworks[nextIndex])
							small.dispose();
						} catch (Exception e) {
							System.err.println("Exception in Player run 9");
							e.printStackTrace();
						}
					}
				});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	
	
	
	
	
	
	/**
	 * Downloads a slot's artwork off the UI thread and creates the image on the UI thread; it only
	 * stores the image, and updateAlbumArtwork shows it once the slot becomes current or next.
	 */
	protected final void prefetchArtwork(final int index) {
		new Thread() {
			public void run() {
				try {
					final ImageData  imageData = getImageData(songs[index].getArtworkUrl());
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						try {
					// The refilled slot's earlier artwork is no longer shown, so it is freed.
					if(artworks[index]!=null)
						artworks[index].dispose();
					artworks[index] = new Image(shell.getDisplay(), imageData.scaledTo(220, 220));
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}
				});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
		
	
	
	/**
	 * Downloads, stores and, where it fits, shows a slot's artwork. During the first load current
	 * is 0, so slot 0 fills the large cover and slot 1 the small one, while slot 2's image is only
	 * stored.
	 */
	protected final void showArtwork(final int index) {
		new Thread() {
			public void run() {
				try {
					final ImageData  imageData = getImageData(songs[index].getArtworkUrl());
				
				UIController.executeInUIThread(new Runnable() {
					public void run() {
				try {
					artworks[index] = new Image(shell.getDisplay(), imageData.scaledTo(220, 220));
					
					if(index == currentIndex) {
						albumArtLarge.setImage(artworks[index]);
						songInfoLabel.setText(songs[currentIndex].getArtist()+'\n'+songs[currentIndex].getTitle());
					} else if (index == currentIndex +1) {
						
							albumArtSmall.setImage(artworks[index]);
							loadingLabel.setText(songs[index].getArtist());
						}
					
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
					}
				});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	

	/**
	 * Turns microseconds into "mm:ss", dropping whole hours: 185,000,000 gives 185 s, which is
	 * "03:05", and 3,725 s gives minute 62 % 60 = 2, which is "02:05".
	 */
	protected static String formatTime(long mt) {
		int seconds = (int) (mt / 1000000);
		int minutes = seconds / 60 % 60;
		seconds %= 60;
		StringBuffer sb = new StringBuffer();
		if(minutes<10)
			sb.append("0");
		sb.append(minutes);
		sb.append(":");
		if(seconds<10) 
			sb.append("0");
		sb.append(seconds);
		return sb.toString();
	}
	
	
	/**
	 * Example: duration 240,000,000 and position 60,000,000 give "-04:00" minus one minute, which
	 * is "-03:00".
	 */
	protected final String remainingTime(long cur, long dur) {
		return "-"+formatTime(dur-cur);
	}
	
	

	/**
	 * Slider level from 0 to 100, applied to each player as it starts.
	 */
	public int getVolumeLevel() { 
		return volumeLevel;
	}

	/**
	 * Receives every pool player's events. STARTED sets up tracking for the current slot,
	 * END_OF_MEDIA moves to the next song the same way a skip does.
	 */
	public void playerUpdate(Player player, final String event, Object obj) {
	System.out.println("Player Event "+event);
	// A resume after pause also fires STARTED, so tracking is set up again for the same player.
	// That player is not closed, because it still equals the slot's player.
	if(event.equals(PlayerListener.STARTED)) {
		started = true;
		stopped = false;
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					System.err.println("Playering started ");	
					if(tip!=null)
						tip.setVisible(false);
				}
			});
	

			
			// Tells the old polling loop to end; the 1100 ms sleep outlasts that loop's 1000 ms
			// pause, giving it time to notice before a new loop starts.
			tracking=false;
			
			
			try {
				Thread.sleep(1100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			
			if(trackingThread!=null)
				trackingThread.interrupt();
			// The player before this one has left its slot and its tracking has ended, so it is
			// closed.
			if(currentPlayer!=null && currentPlayer!=players[currentIndex])
				currentPlayer.close();
			// The event's player argument is not used; tracking always follows the player in the
			// current slot.
			currentPlayer = players[currentIndex];
			
			 duration = currentPlayer.getDuration();
			// A player that cannot report its length gives zero or a negative value, and then the
			// song's own duration is used.
			if(duration<=0)
				try {
					duration = songs[currentIndex].getTDuration();
				} catch (Exception e) { 
					e.printStackTrace();
				}
			
			System.out.println("Starting Progress");
			
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					try {
					if(shell.isDisposed()) { 
						System.out.println("Shell is Disposed");
						return;
					}
					progressBar.setMinimum(0);
					// The bar counts whole seconds, so a 240,000,000 microsecond song gets a
					// maximum of 240.
					progressBar.setMaximum((int) (duration / 1000000));
					progressBar.setSelection(0);
					elapsedLabel.setText("00:00");
					remainingLabel.setText(remainingTime(0, duration));
				
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Minimum-priority thread that refreshes the bar and both time labels once a second.
			// It runs while tracking is set, the position is below duration and the shell is
			// alive.
			trackingThread = new TrackingThread(this) {
				
				public void run() {
					tracking=true;
					if(duration<=0)
						try {
							duration = songs[currentIndex].getTDuration();
						} catch (Exception e) { 
							e.printStackTrace();
						}
					
					while(tracking && duration > currentPlayer.getMediaTime() && !shell.isDisposed()) {
						UIController.executeInUIThread(new Runnable() {
							public void run() {
								try {
									long mt = currentPlayer.getMediaTime();	
					
								progressBar.setSelection((int) (mt / 1000000));
								elapsedLabel.setText(formatTime(mt));
								remainingLabel.setText(remainingTime(mt, duration));
								} catch (Exception e) { 
									e.printStackTrace();
								}
							}
						});
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
						
					
				};
			};
		trackingThread.start();
		// A skip is allowed again only now that the new song is actually playing.
		skipDisabled = false;
			
				}
		// A song that plays to its end advances exactly like a skip, refilling the finished slot.
		if(event.equals(PlayerListener.END_OF_MEDIA)) {
					
			
				
			advanceSong();
		}
		
		if(event.equalsIgnoreCase("com.nokia.external.volume.Event")) {
			
		}
		
		if(event.equals(PlayerListener.VOLUME_CHANGED)) {
			
			
		}
		
	}
	
	
	

	
	/**
	 * Opens the station detail view once a station is set; before that the tap does nothing.
	 */
	public void showStationDetail() { 		
		if(station!=null) {
		
			UIController.showStationDetail(station);
		}
	}
	
	
	public Station getStation() { 
		return station;
	}
	
	public int getPoolSize() {
		return poolSize;
	}
	
	
	

}
