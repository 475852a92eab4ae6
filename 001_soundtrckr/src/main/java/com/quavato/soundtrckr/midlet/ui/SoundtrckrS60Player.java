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

import java.io.IOException;

import javax.microedition.location.Coordinates;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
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

/**
 * The basic Soundtrackr player. Displays the album art for the current song and
 * buttons to control the player.
 */
public class SoundtrckrS60Player extends SoundtrckrAbstractUI implements SPlayer, PlayerListener {

	private Song[] songs;//current song
	
	// song timing parameters and variables
	long duration;
	
	// the currently active player object and an array of the other player objects to use for pre-fetch
	Player currentPlayer;
	private Player[] players;
	private Image[] artworks;
	private int poolSize;
	
	int lastIndex;
	Station station;
	private int currentIndex;
	private int nextIndex;
	private boolean playerStarted;
	
	static int volumeLevel = 50;
	private boolean paused;	
	private boolean muted;	
	public boolean skipDisabled;
	Image missingPersonImage;
	
	// the Thread used to monitor playback and update the progress / status display
	private Thread trackingThread;

	// data access object for stations and songs
	SoundtrckrDAO dao;

	// widgets

	// panel widgets
	ImageButton stationDetailButton;
	private ImageButton stationsButton;
	ImageButton muteButton;


	Label stationNameLabel;
	Label ownerImageLabel;
	Label ownerNameLabel;
	Label smallAlbumArtLabel;
	Label trackInfoLabel;
	Label loadingLabel;
	
	ProgressBar progressBar;
	ImageButton playPauseButton;
	ImageButton skipButton;
	ImageButton friendsButton;
	ImageButton settingsButton;
	ImageButton shareButton;

	private Menu shareMenu;
	Slider volumeSlider;
		
	Label albumArtLabel;	
	
	Label elapsedLabel;
	Label remainingLabel;
	private Label songDetailLabel;

	private int margin = 10;

	// tracking
	boolean tracking;

	// the index of the song slot to load next
	VolumeControl volumeControl;
	int loadIndex;

	private String lastArtistName;
	boolean cancelled;
	
	/**
	 * Main constructor for the Soundtrckr J2ME Player UI.
	 * @param midlet
	 */
	public SoundtrckrS60Player(SoundtrckrMidlet midlet) {
		super(midlet);
		currentIndex = 0;
		// number of players / songs to support in the list
		poolSize = 2;
		lastIndex = poolSize - 1;
		players = new Player[poolSize];
		songs = new Song[poolSize];
		artworks = new Image[poolSize];
		playbackThreads = new Thread[poolSize];
		nextIndex = currentIndex + 1;
		paused = false;
		muted = false;

		loadIndex = lastIndex;
		skipDisabled = false;
		cancelled = false;
		// get the DAO
		dao = UIController.getSoundtrckrDAO();
	}

	/**
	 * Sets the current station.
	 * @param result Station
	 */
	public void setStation(final Station result) {
		
		//first check to see if the same station is passed in
		if (station != null && station.getName().equals(result.getName())) {
			updateAlbumArtwork();
			updateStationDetail();
			return;
		}

		// reset the player
		resetPlayer();

		// assign the set station
		station = result;

		// load a new station
		new Thread() {
			public void run() {
				loadSongs();
			}
		}.start();

		// update the display
		updateStationDetail();
	}

	/**
	 * Puts the pool back to its start: slot 0 current, slot 1 next, and the last slot as the one
	 * to load, with the controls locked until a player starts.
	 */
	public void resetPlayer() {
		// initialize variables
		playerStarted = false;

		// clear the player
		try {
			if (station != null) {
				deallocatePlayers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentIndex = 0;
		nextIndex = 1;
		loadIndex = lastIndex;

		// clear the progress
		try {
			elapsedLabel.setText("-00:00");
			remainingLabel.setText("-00:00");
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Sets up a station based on seeding it by an ArtistSearchResult object.
	 * @param res
	 */
	public void setStationFromArtist(final ArtistSearchResult res) {
		
		// check to see if this is the same artist selected again
		if (res.getName().equals(lastArtistName)) {
			return;
		}
		
		// store the artist name
		lastArtistName = res.getName();
		
		// reset everything
		resetPlayer();
		
		// create a runnable for the DAO work
		new Thread() {
			@Override
			public void run() {
				// use the DAO to get the station
				try {
					

					// set the location
					Coordinates loc = UIController.getLocation();
					// Runs off the UI thread because the station is created over the network; a
					// failure shows an error and ends the load.
					station = dao.createStation(res, loc.getLatitude(), loc.getLongitude());
					if (station.getSong() != null) {
						songs[0] = station.getSong();
					} else {
						// compute the first song
						songs[0] = dao.getNextSong(station, true);
					}
				} catch (Exception e) {
					System.err.println("Set Station from Artist 1");
					e.printStackTrace();
					//remove progress tip if present
					showStationError();
					return;
				}

				// loop for setting up the songs
				
					for (int i = 0; i < songs.length; i++) {
						try {
							Thread.sleep(100);
							// fetch subsequent songs
							if (i > 0) {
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
				tip.setVisible(false);
				// show a problem with reception
				TimedMessageBox box = new TimedMessageBox(shell, SWT.ICON_ERROR);
				box.setMessage("Could not play station.  Please go back and select another stations");
				box.open();
			}
		});
	}

	/**
	 * Loads songs from the DAO.
	 */
	protected final void loadSongs() {
		// loop for setting up the songs
		for (int i = 0; i < songs.length; i++) {

			// Only the first song follows the MP3 preference; later songs are requested with MP3
			// turned off.
			if (i == 0) {
				SoundtrckrConnection.setMP3(UIController.useMP3());
			} else {
				SoundtrckrConnection.setMP3(false);
			}

			// The second argument is true only for slot 0, marking the first song of the station.
			songs[i] = dao.getNextSong(station, i == 0);


			// A missing song stops loading: the progress tip is hidden, an error box is shown and
			// the remaining slots stay empty.
			if (songs[i] == null) {						
				//remove progress tip if present
				showStationError();
				return;
			} 
			// sleep
			try {
				Thread.sleep(100);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Artwork is requested before the player is built; both run in the background and
			// either can finish first.
			showArtwork(i);
			initializePlayback(songs[i], i);
		
		}
	}

	/**
	 * Gets the listener for this object.
	 * @return
	 */
	public SoundtrckrS60Player getListener() {
		return this;
	}

	/**
	 * Creates the Player for slot i on the UI thread, then hands it to playbackSong for realizing
	 * and prefetching in the background.
	 */
	public void initializePlayback(final Song song, final int i) {
		// load up and play the song
		UIController.executeInUIThread(new Runnable() {
			public void run() {

				try {

					// token URL for the first song; the result is not used
					if (i == 0) {
						String url = song.getUrl();
						int index = url.lastIndexOf('/');
						String fileSuffix = url.substring(index + 1, url.length());
						StringBuffer buff = new StringBuffer();
						buff.append("http://203.0.113.10:8080/getFile?file=NA&token=");
						buff.append(fileSuffix);
						buff.toString();
					}

					// create the player for song i

					// set the player
					players[i] = Manager.createPlayer(song.getUrl());

					// do the playback in a separate thread
					playbackSong(song, i);
				} catch (Exception e) {
					// show the error message
					e.printStackTrace();
				}
			}
		});
	}

	private Thread[] playbackThreads;
	/**
	 * Realizes and prefetches the player in slot i on its own thread; only slot 0 is started here,
	 * and the others wait until advancePlayer reaches them.
	 */
	public void playbackSong(Song song, final int i) {
		// stop existing playback
		if (playbackThreads[i] != null) {
			playbackThreads[i].interrupt();
		}

		// spawn a new thread for playback
		playbackThreads[i] = new Thread() {
			public void run() {

				try {
					
					// realize the player
					players[i].realize();

					// pre-load the player
					players[i].prefetch();
					
					// add this class as a listener
					players[i].addPlayerListener(getListener());

					if (i == 0) {
						// Slot 0 is the first song played, so it provides the first volume control
						// and is the first play logged and added to history.
						volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
						volumeControl.setLevel(getVolumeLevel());
						volumeControl.setMute(muted);
						players[0].start();

						// log the play event
						UIController.logGoogleAnalytics("Play", "Song", songs[0].getTitle());

						// add to local history
						songs[0].setStationId(station.getStationId());
						UIController.addSong(songs[0]);						
					}
					
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		};
		playbackThreads[i].start();
	}

	/**
	 * Creates the UI layout elements for the browser player.
	 */
	public void doLayout() {

		// set the player in the UI Controller
		UIController.setPlayer(this);

		// show the startup progress tip
		tip = new TaskTip(shell, SWT.BAR);
		tip.setText("Starting Station");
		
		try {
			// station button
			stationsButton = new ImageButton(shell, "Stations-button.png", "Stations-button.png");
			stationsButton.addMouseListener(new MouseListener() {

				@Override
				public void mouseDoubleClick(MouseEvent arg0) {

				}

				@Override
				public void mouseDown(MouseEvent arg0) {
					// go to UIController to show it
					UIController.showStations();
				}

				@Override
				public void mouseUp(MouseEvent arg0) {
				
				}
			});
			stationsButton.setBounds(0, 0, 102, 91);

			// station detail button
			stationDetailButton = new ImageButton(shell, "Station-detail-button-INACTIVE.png", "Station-detail-button-DEPRESSED.png");
			stationDetailButton.addMouseListener(new MouseListener() {

				@Override
				public void mouseDoubleClick(MouseEvent e) {

				}

				@Override
				public void mouseDown(MouseEvent e) {

					// show the black screen
					UIController.showBlackScreen(getThis());
					showStationDetail();
				}

				@Override
				public void mouseUp(MouseEvent e) {			
				}
			});
			stationDetailButton.setBounds(140, 0, 220, 91);

			// owner image label
			ownerImageLabel = new Label(shell, SWT.CENTER);
			ownerImageLabel.setBounds(160, 45, 40, 40);
			ownerImageLabel.moveAbove(stationDetailButton.getImageButton());
			
			// station name label
			stationNameLabel = new Label(shell, SWT.LEFT);
			stationNameLabel.setBounds(155, 0, 200, 33);
			stationNameLabel.moveAbove(stationDetailButton.getImageButton());

		} catch (Exception e) {
			e.printStackTrace();

		}

		// create the label with the default image
		albumArtLabel = new Label(shell, SWT.CENTER);
		albumArtLabel.setImage(getImage("missing_album_art_lg.png"));

		// small album art
		smallAlbumArtLabel = new Label(shell, SWT.CENTER);
		smallAlbumArtLabel.setImage(getImage("missing_album_art_sm.png"));

		smallAlbumArtLabel.setBounds(margin + 225, 175, 105, 105);
		
		albumArtLabel.setBounds(margin + 5, 120, 220, 220);
		smallAlbumArtLabel.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				advancePlayer();
			}

			@Override
			public void mouseUp(MouseEvent arg0) {

			}
		});

		loadingLabel = new Label(shell, SWT.CENTER);
		loadingLabel.setText("Loading......");
		loadingLabel.setFont(getFont(4));
		loadingLabel.setBackground(black);
		loadingLabel.setForeground(white);
		loadingLabel.setBounds(245, 285, 105, 35);

		// the elapsed time label
		elapsedLabel = new Label(shell, SWT.CENTER);
		elapsedLabel.setFont(getFont(5));
		elapsedLabel.setText("00:00");		
		elapsedLabel.setBounds(margin, 358, 45, 18);
		
		// the progress bar used to show progress in the current track
		progressBar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		progressBar.setBounds(margin + 45 + 1, 366, 240, 8);
		
		// the remaining label
		remainingLabel = new Label(shell, SWT.CENTER);
		remainingLabel.setFont(getFont(5));
		remainingLabel.setText("-00:00");
		remainingLabel.setBounds(margin + 45 + 240, 358, 45, 18);

		songDetailLabel = new Label(shell, SWT.CENTER);
		songDetailLabel.setImage(getImage("songDetail.png"));
		songDetailLabel.setBounds(margin, 405, 339, 81);
		
		// track information shown above the song detail image
		trackInfoLabel = new Label(shell, SWT.LEFT);
		trackInfoLabel.setFont(getFont(6));
		trackInfoLabel.setBackground(new Color(shell.getDisplay(), 53, 63, 72));
		trackInfoLabel.setForeground(white);
		trackInfoLabel.moveAbove(songDetailLabel);
		
		if (station == null) {
			trackInfoLabel.setText("Loading...");
		}
		

		trackInfoLabel.setBounds(margin + 15, 410, 300,  65);
		
		/*
		 * Volume controls
		 */
		
		// mute button
		muteButton = new ImageButton(shell, "volume.png", "volume-mute.png");
		muteButton.setBounds(margin + 2, 517, 37, 31);
		muteButton.setPressed(muted);
		muteButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {				
				// The mute flag flips on press, but is applied to the volume control only on
				// release, and only if one exists.
				muted = !muted;
				muteButton.setPressed(muted);
			}

			@Override
			public void mouseUp(MouseEvent arg0) {
					
				if (volumeControl != null) {
					volumeControl.setMute(muted);
				}

			}
		});

		// volume slider
		volumeSlider = new Slider(shell, SWT.HORIZONTAL);
		volumeSlider.setMaximum(0);
		volumeSlider.setMaximum(100);
		volumeSlider.setBackground(black);
		volumeSlider.setForeground(black);
		volumeSlider.setBounds(margin + 46, 519, 283, 30);
		volumeSlider.setSelection(50);
		volumeSlider.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The level is kept in a static field so a new player, or a new player screen,
				// gets it through getVolumeLevel.
				volumeLevel = volumeSlider.getSelection();
				if (volumeControl != null) {
					volumeControl.setLevel(volumeSlider.getSelection());
				}
			}
		});

		/*
		 * Playback controls
		 */
		
		// friends button
		friendsButton = new ImageButton(shell, "Friends-icon-INACTIVE.png", "Friends-icon-DEPRESSED.png");
		friendsButton.setBounds(0, 579, 73, 61);
		friendsButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				friendsButton.setPressed(true);				
			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				friendsButton.setPressed(false);
				UIController.showMyFriends(getThis());

			}
		});

		// share button
		shareButton = new ImageButton(shell, "Arrow-button-INACTIVE.png", "Arrow-button-DEPRESSED.png");
		shareButton.setBounds(72, 579, 71, 61);
		
		shareButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}
				
				shareButton.setPressed(true);

			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				shareButton.setPressed(false);
				
				// create the dialog
				S60ShareDialog dialog = new S60ShareDialog(shell, SWT.APPLICATION_MODAL, songs[currentIndex], station);
				dialog.open();
			}
		});

		// function button
		playPauseButton = new ImageButton(shell, "Pause-button.png", "Play_button.png");
		
		playPauseButton.setBounds(143, 579, 66, 61);
		
		playPauseButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				// Press flips paused and the button image; release then stops or restarts the
				// current player to match.
				paused = !paused;
				playPauseButton.setPressed(paused);
				

			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}
				
				if (paused) {
					stopCurrentPlayer();
				} else {					
					// start the station back up
					if (currentIndex >= 0) {
						try {
							if (players[currentIndex] != null) {
								players[currentIndex].start();
							}
						} catch (Exception e) {
							// do nothing
						}
					}	
					
				}
			}
		});

		// skip button
		skipButton = new ImageButton(shell, "Skip-button-INACTIVE.png", "Skip-button-DEPRESSED.png");
		skipButton.setBounds(209, 579, 77, 61);
		
		skipButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				skipButton.setPressed(true);
				advancePlayer();
			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				skipButton.setPressed(false);
				
			}
		});

		// settings button
		settingsButton = new ImageButton(shell, "Gear-INACTIVE.png", "Gear-DEPRESSED.png");
		
		settingsButton.setBounds(286, 579, 73, 61);		

		settingsButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				settingsButton.setPressed(true);

			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				// player controls not enabled until operational
				if (!playerStarted) {
					return;
				}

				settingsButton.setPressed(false);
				UIController.showSettings(getThis());
			}
		});

		tip.setVisible(true);
	}
	
	/**
	 * Create the share menu to be displayed for sharing.
	 */
	public void createShareMenu() {
		// create menu
		shareMenu = new Menu(shareButton.getImageButton());
		
		// share by email menu item
		MenuItem shareByEmailItem = new MenuItem(shareMenu, SWT.PUSH);
		shareByEmailItem.setText("Share by Email");
		shareByEmailItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				UIController.sendStationEmail(station);
			}

		});

		// share on Soundtrckr menu item
		MenuItem shareSoundtrckrItem = new MenuItem(shareMenu, SWT.PUSH);
		shareSoundtrckrItem.setText("Share on Soundtracker");
		shareSoundtrckrItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				UIController.showShareUI(station);
			}
		});

		// share on Twitter menu item
		MenuItem shareTwitterItem = new MenuItem(shareMenu, SWT.PUSH);
		shareTwitterItem.setText("Share on Twitter");
		shareTwitterItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {

			}

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				if (!TwitterConnection.isConnected()) {
					TimedMessageBox errorMsgBox = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
					errorMsgBox.setMessage("You must first connect to Twitter in Settings.");
					errorMsgBox.open();
					return;
				}

				// show the confirmation
				String twitterString = TwitterConnection.createShareMessage(station, songs[currentIndex].getArtist());
				
				
				ConfirmBox confirm = new ConfirmBox(shell, SWT.NONE);
				confirm.setText("Post Twitter Status");
				StringBuffer buff = new StringBuffer();
				buff.append("Do you want to post the status \"");
				buff.append(twitterString);
				buff.append("\" on Twitter?");
				confirm.setMessage(buff.toString());
				
				
				boolean confirmed = confirm.open();
				if (confirmed) {
					TwitterConnection.shareSation(station, songs[currentIndex].getArtist());
				}
			}

		});
	}

	/**
	 * Advance the player so that it is playing the next item in the queue.
	 */
	private void advancePlayer() {
		// a skip still under way ignores further ones until its player reports STARTED
		if (skipDisabled) {
			return;
		}
		skipDisabled = true;
		
		// clean up the existing thread
		if (playbackThreads[currentIndex] != null) {
			playbackThreads[currentIndex].interrupt();
		}
		
		// spawn a new thread for playback
		playbackThreads[currentIndex] = new Thread() {
			public void run() {
				
				System.err.println("RUN PLAYER 4");

				try {

					// The slot being left is the one refilled with a new song once the next slot
					// starts playing.
					loadIndex = currentIndex;
					
					// kill off the previous player
					stopCurrentPlayer();
					
					// Frees the finished player's resources before its slot is reused for the
					// following song.
					players[currentIndex].deallocate();
					
					// loading progress display (created but not run)
					new Runnable() {
						public void run() {
							if (tip == null) {
								tip = new TaskTip(shell, SWT.BAR);
							}
							tip.setText("Loading...");
							tip.setVisible(true);
						}

					};

					// advance the current and next indexes
					if (currentIndex == lastIndex) {
						currentIndex = 0;
						nextIndex = 1;
					} else {
						currentIndex++;
						
						// set the next index
						if (currentIndex == lastIndex) {
							nextIndex = 0; 
						} else {
							nextIndex = currentIndex + 1;
						}
					}
				

					// Stops here if deallocatePlayers has run in the meantime, so a reset station
					// is not restarted.
					if (cancelled) {				
						return;
					}
					
					// update the displayed artwork
					updateAlbumArtwork();

					// The volume control belongs to one player, so it is fetched again for each
					// new current player and given the stored level and mute.
					volumeControl = (VolumeControl) players[currentIndex].getControl("VolumeControl");					
					volumeControl.setLevel(getVolumeLevel());
					volumeControl.setMute(muted);

					if (cancelled) {
						new Runnable() {
							public void run() {
								if (tip != null) {
									tip.setVisible(false);
								}
							}
						};
						return;
					}
					
					// start the next player
					players[currentIndex].start();

					// hiding of the loading progress (created but not run)
					new Runnable() {
						public void run() {

							if (tip != null) {
								tip.setVisible(false);
							}
						}
					};

					// set the station of the song
					songs[currentIndex].setStationId(station.getStationId());

					// log the play event
					UIController.logGoogleAnalytics("Play", "Song", songs[currentIndex].getTitle());

					// add to local history
					UIController.addSong(songs[currentIndex]);

				} catch (Exception e) {
					// Any failure while switching players restarts the whole station.
					e.printStackTrace();
					restartStation();		
				}
				
				try {
					// Fetches one song ahead into the slot just left, so the pool stays full.
					songs[loadIndex] = dao.getNextSong(station, false);
										
					if (cancelled) {
						return;
					}
					
					loadArtwork(loadIndex);
					
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							// initialize playback of the next player
							try {
								// re-allocate the player
								players[loadIndex] = Manager.createPlayer(songs[loadIndex].getUrl());
								
								if (cancelled) {
									return;
								}
								
								// player prefetch
								initializeNextSong(players[loadIndex], loadIndex);

							} catch (IOException e) {
								e.printStackTrace();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// A failure while fetching the next song also restarts the station.
					e.printStackTrace();
					restartStation();
				}
			}
		};
		playbackThreads[currentIndex].start();
	}
	
	/**
	 * Initialized playback for the next song.
	 * @param player
	 * @param index
	 */
	public void initializeNextSong(final Player player, final int index) {
		// load up and play the song
		
		// stop existing playback
		if (playbackThreads[index] != null) {
			playbackThreads[index].interrupt();
		}

		// spawn a new thread for playback
		playbackThreads[index] = new Thread() {
			public void run() {

				try {
					
					// realize the pre-fetched player
					player.realize();
										
					// add this class as a listener
					player.addPlayerListener(getListener());
					
					// pre-fetch
					player.prefetch();
					
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		};
		playbackThreads[index].start();
	}
	

	public void stopCurrentPlayer() {
		// stop the current player
		try {
			if (players[currentIndex] != null) {
				players[currentIndex].stop();
			}
		} catch (Exception pleEx) {
			// do nothing
		}		
	}

	public void deallocatePlayers() {
		// Sets cancelled so running advancePlayer threads stop at their next check; the next
		// STARTED event clears it.
		tracking = false;
		cancelled = true;
		stopCurrentPlayer();
		
		if (trackingThread != null) {
			trackingThread.interrupt();
		}
		
		// Empty slots are skipped, along with their playback threads.
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				try {
					playbackThreads[i].interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Updates the station detail information on the UI.
	 */
	public void updateStationDetail() {
		// Station details are applied on the UI thread; the owner falls back to the current user
		// when the station has none.
		new Thread() {
			public void run() {
				try {
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								// set the profile image
								if (missingPersonImage == null) {
									missingPersonImage = getImage("missing_person.png");			
									ImageData data = missingPersonImage.getImageData();
									data = data.scaledTo(40, 40);
									missingPersonImage = new Image(shell.getDisplay(), data);
								}
								
								// set the user name
								ownerNameLabel =  new Label(shell, SWT.LEFT);
								
								// set the user name
								if (station.isNewStation()) {
									ownerNameLabel.setText(UIController.getUser().getName());
								} else {
									ownerNameLabel.setText(station.getOwnerName());
								}
								
								ownerNameLabel.setForeground(white);
								ownerNameLabel.setBackground(new Color(shell.getDisplay(), 0, 67, 125));
								ownerNameLabel.setFont(getFont(4));
								ownerNameLabel.setBounds(210, 45, 100, 20);
								ownerNameLabel.moveAbove(stationDetailButton.getImageButton());
								
								stationNameLabel.setText(station.getName());
								stationNameLabel.setBackground(new Color(shell.getDisplay(), 43, 110, 172));
								stationNameLabel.setForeground(white);
								stationNameLabel.setFont(getFont(7));
								
								if (station.getOwner() == null) {
									station.setOwner(UIController.getUser());
								}
								
								if (station.getOwner().getImageData() != null) {
									ImageData imageData = station.getOwner().getImageData();
									imageData = imageData.scaledTo(40, 40);
									ownerImageLabel.setImage(new Image(shell.getDisplay(), imageData));
								} else {
									missingPersonImage = getImage("missing_person.png");			
									ImageData data = missingPersonImage.getImageData();
									data = data.scaledTo(40, 40);
									missingPersonImage = new Image(shell.getDisplay(), data);
									ownerImageLabel.setImage(missingPersonImage);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// kick off a thread to load the owner image
		new Thread() {
			public void run() {
				try {

					// return if the URL is null
					if (station.getOwner().getOwnerImageURL() == null) {
						return;
					}

					// download image if null
					final ImageData data;
					if (station.getOwner().getImageData() == null) {
						data = getImageData(station.getOwner().getOwnerImageURL()).scaledTo(40, 40);
						station.getOwner().setImageData(data);	
					} else {
						data = station.getOwner().getImageData().scaledTo(40, 40);
					}
					
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								System.err.println("RUN PLAYER 8");
								Image img = new Image(shell.getDisplay(), data);
								Label imgLabel = new Label(shell, SWT.CENTER);
								imgLabel.setImage(img);
								imgLabel.setBounds(160, 45, 40, 40);
								imgLabel.moveAbove(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Async loading of album art.
	 */
	public void updateAlbumArtwork() {
		// load album art on an async thread
		new Thread() {

			@Override
			public void run() {
				
				System.err.println("RUN PLAYER 9"); 
				try {
					UIController.executeInUIThread(new Runnable() {
						public void run() {

							try {
								// update artwork
								albumArtLabel.setImage(artworks[currentIndex]);
								
								// set the track info
								trackInfoLabel.setAlignment(SWT.LEAD);
								trackInfoLabel.setText(songs[currentIndex].getArtist() + '\n' + songs[currentIndex].getTitle());
								Image small = smallAlbumArtLabel.getImage();
								smallAlbumArtLabel.setImage(getImage("missing_album_art_sm.png"));
								// the image it replaced is freed, unless it is a pool artwork
								if (small != artworks[currentIndex] && small != artworks[nextIndex]) {
									small.dispose();
								}
								
								// set the artist information
								if (songs[nextIndex] != null) {
									loadingLabel.setText("Loading....");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	
	/**
	 * Loads the artwork for the player
	 */
	protected final void loadArtwork(final int index) {
		
		new Thread() {
			public void run() {
					
				try {
	
					// retrieve the image data on the async thread
					final ImageData imageData = getImageData(songs[index].getArtworkUrl());
	
					UIController.executeInUIThread(new Runnable() {
						public void run() {
	
							try {
								// the refilled slot's earlier artwork is no longer shown
								if (artworks[index] != null) {
									artworks[index].dispose();
								}
								artworks[index] = new Image(shell.getDisplay(), imageData.scaledTo(220, 220));
	
								// The small art always shows the next slot, whichever slot was
								// loaded; if the next slot's artwork is not loaded yet, this
								// throws and the exception is caught.
								Image small = smallAlbumArtLabel.getImage();
								smallAlbumArtLabel.setImage(new Image(shell.getDisplay(), artworks[nextIndex].getImageData().scaledTo(105, 105)));
								// the image it replaced is freed, unless it is a pool artwork
								if (small != artworks[currentIndex] && small != artworks[nextIndex]) {
									small.dispose();
								}
								if (songs[nextIndex] != null) {
									loadingLabel.setText(songs[nextIndex].getArtist());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * Loads the artwork of the song at the given index and shows it if that
	 * song is the current or the next one.
	 * 
	 * @param index
	 *            int The index of the song.
	 */
	protected final void showArtwork(final int index) {
		new Thread() {
			public void run() {
					System.err.println("RUN PLAYER 13");
				try {
					// retrieve the image data on the async thread
					final ImageData imageData = getImageData(songs[index].getArtworkUrl());
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								artworks[index] = new Image(shell.getDisplay(), imageData.scaledTo(220, 220));
								
								// Shows the art only for the current slot or the one right after
								// it; with a pool of 2, slot 0 is not shown as next while slot 1
								// is current.
								if (index == currentIndex) {
									albumArtLabel.setImage(artworks[index]);
									// set the artist information
									trackInfoLabel.setText(songs[currentIndex].getArtist() + '\n' + songs[currentIndex].getTitle());
								} else if (index == currentIndex + 1) {
									smallAlbumArtLabel.setImage(artworks[index]);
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
			}
		}.start();
	}

	protected static String formatTime(long microSeconds) {
		// Input is in microseconds, the unit of Player media time and duration; 125,000,000 gives
		// 125 seconds, shown as "02:05".
		int totalSeconds = (int) (microSeconds / 1000000);		
		int seconds = totalSeconds % 60;
		// Minutes wrap at 60 and hours are dropped, so 3,725 seconds shows as "02:05".
		int minutes = (totalSeconds / 60) % 60;
		StringBuffer buffer = new StringBuffer();
		if (minutes < 10) buffer.append("0");
		buffer.append(minutes);
		buffer.append(":");
		if (seconds < 10) buffer.append("0");
		buffer.append(seconds);
		return buffer.toString();
	}

	protected final String formatRemaining(long elapsed, long totalTime) {
		// Remaining time is total minus elapsed, both in microseconds; a negative difference gives
		// negative minutes and seconds in the text.
		return "-" + formatTime(totalTime - elapsed);
	}

	public int getVolumeLevel() {
		return volumeLevel;
	}

	public void playerUpdate(Player player, String event, Object arg2) {
		if (event.equals(PlayerListener.STARTED)) {
			// The STARTED event unlocks the player controls and clears the cancelled flag that
			// deallocatePlayers sets.
			playerStarted = true;
			cancelled = false;
			
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					
					if (tip != null) {
						tip.setVisible(false);
					}
				}				
			});

			// stop the existing thread
			tracking = false;
				
			try {
				// Clears tracking and then sleeps about 1.1 seconds so a running tracking loop,
				// which sleeps 1 second per pass, sees the flag and leaves before a new tracking
				// thread is made.
				Thread.sleep(1100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// stop the tracking thread if it is running
			if (trackingThread != null) {
				trackingThread.interrupt();
			}

			// the player before this one has left its slot and its tracking has ended, so close it
			if (currentPlayer != null && currentPlayer != players[currentIndex]) {
				currentPlayer.close();
			}

			// The tracking thread reads currentPlayer rather than players[currentIndex], so it
			// keeps following this player even if the index moves on.
			currentPlayer = players[currentIndex];

			duration = currentPlayer.getDuration();
			// Falls back to the song's own duration when the player reports zero or a negative
			// value, for example an unknown length on a stream.
			if (duration <= 0) {					
				try {
					duration = songs[currentIndex].getTDuration();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			// set the max progress in the progress bar
			UIController.executeInUIThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (shell.isDisposed()) {
							return;
						}
						progressBar.setMinimum(0);
						// The bar counts whole seconds, so its maximum is the duration in
						// microseconds divided by one million.
						progressBar.setMaximum((int) (duration / 1000000));
						progressBar.setSelection(0);		
						elapsedLabel.setText("00:00");
						remainingLabel.setText(formatRemaining(0, duration));
					} catch (Exception e) {
						// do nothing
					}
				}

			});

			trackingThread = new TrackingThread() {
				public void run() {															
					tracking = true;
					if (duration <= 0) {					
						try {
							duration = songs[currentIndex].getTDuration();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Tracks only while the media time is below the duration and tracking is set;
					// if duration stayed at zero or below, the loop never runs and the progress
					// display does not move.
					while (tracking && duration > currentPlayer.getMediaTime()) {
						if (shell.isDisposed()) {
							return;
						}
						UIController.executeInUIThread(new Runnable(){
							public void run() {
								try {
									long time = currentPlayer.getMediaTime();
									int selection = (int) (time / 1000000);
									
									progressBar.setSelection(selection);
								
									String elapsedText = formatTime(time);
									elapsedLabel.setText(elapsedText);
								
									String remainingText = formatRemaining(time, duration);
									remainingLabel.setText(remainingText);
								} catch (Exception e) {
									// do nothing
								}
							}
	
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};

				}
			};

			// run on a background thread
			trackingThread.start();
			// The skip flag set by advancePlayer is cleared only once a player reports STARTED.
			skipDisabled = false;
		}
		
		// END_OF_MEDIA from any player in the pool advances to the next slot.
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			advancePlayer();
		} else if (event.equalsIgnoreCase("com.nokia.external.volume.Event")) {
			// do nothing for now
		} else if (event.equals(PlayerListener.VOLUME_CHANGED)) {
			// do nothing for now
		}
	}
	
	
	public void restartStation() {

		// clear the player
		resetPlayer();
		
		// load a new station
		new Thread() {
			public void run() {
				loadSongs();				
			}
		}.start();

		// update the display
		updateStationDetail();
	}

	public void showStationDetail() {
		if (station != null) {
			UIController.showStationDetail(station);
		}
	}
	
	/**
	 * Runs at minimum priority so progress updates yield to playback and the UI.
	 */
	class TrackingThread extends Thread {
				
		public TrackingThread () {
			this.setPriority(Thread.MIN_PRIORITY);		
		}
		
		public void run() {
			
		}
	}
	

	public Station getStation() {

		return station;
	}

	public int getPoolSize() {
		return poolSize;
	}
}
