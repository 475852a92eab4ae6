/*
 * Plays a station's songs through a pool of two MMAPI players while an eSWT shell shows album art,
 * song text, progress and volume controls. setStation or setStationFromArtist resets the pool and
 * fetches songs from the DAO on a background thread. Each slot's player is created on the UI
 * thread and realized and prefetched on that slot's worker thread; only slot 0 is started there. A
 * STARTED event in playerUpdate enables the controls, closes the previous player and starts a
 * once-a-second progress poll. END_OF_MEDIA or a skip calls advanceSong, which starts the next
 * slot's prepared player and refills the slot just left. Slot indexes, arrays and flags are shared
 * by the UI thread and these workers without locking, and doLayout must have built the labels
 * before loading writes into them.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.io.IOException;

import javax.microedition.location.Coordinates;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.S60ShareDialog;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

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

public class SoundtrckrS60PlayerMP4 extends SoundtrckrAbstractUI implements SPlayer, PlayerListener {

	/**
	 * Placeholder owner picture, scaled to 40x40 and cached by updateStationDetail.
	 */
	Image personImage = null;

	/**
	 * Number of slots; lastIndex and every pool array below are sized from it when the object is
	 * built.
	 */
	private int poolSize = 2;
	
	/**
	 * Highest slot index; advanceSong wraps currentIndex back to 0 after it.
	 */
	int lastIndex = poolSize-1;
	
	/**
	 * Pool arrays indexed by slot: each slot holds a player, its song, its 220x220 artwork and its
	 * latest worker thread.
	 */
	private Player[] players = new Player[poolSize];

	private Song[] songs = new Song[poolSize];

	private Image[] artworks = new Image[poolSize];

	/**
	 * A new worker for a slot interrupts the one stored here before replacing it.
	 */
	private Thread[] threads = new Thread[poolSize];

	Station station;

	/**
	 * Slot whose player is playing; its artwork fills the large label.
	 */
	private int currentIndex = 0;

	/**
	 * Slot whose artwork the small label shows; with two slots it is always the slot that
	 * currentIndex is not.
	 */
	private int nextIndex = 1;

	/**
	 * Set by the first STARTED event and cleared by resetPlayer; the skip, share, play/pause,
	 * friends, gear and small-art handlers ignore input while it is false.
	 */
	private boolean started = false;

	SoundtrckrDAO dao;

	/**
	 * Static, so the level set on the slider carries over to every later player, and to other
	 * instances.
	 */
	static int volumeLevel = 50;

	private boolean paused = false;

	private boolean muted = false;

	/**
	 * Slot that advanceSong refills with a new song: the slot it just left.
	 */
	int loadIndex = lastIndex;

	/**
	 * Set when a skip begins and cleared on the next STARTED event or when the hand-over fails.
	 */
	public boolean skipDisabled = false;

	private String lastArtistName;

	Label stationOwnerImageLabel;

	private Menu shareMenu;

	private Thread trackingThread;

	/**
	 * Set by deallocatePlayers so running advanceSong workers stop at their checks; cleared by the
	 * next STARTED event.
	 */
	boolean cancelled = false;

	private ImageButton stationsButton;

	ImageButton stationDetailButton;

	Label songDetailLabel;

	Label stationNameLabel;

	Label ownerNameLabel;

	VolumeControl volumeControl;

	Label albumArtLabel;

	Label smallAlbumArtLabel;

	Label songInfoLabel;

	Label loadingLabel;

	ProgressBar progressBar;

	Label elapsedLabel;

	Label remainingLabel;

	private int margin = 10;

	Slider volumeSlider;

	/**
	 * Loop condition of the tracking thread; cleared at each STARTED event and by
	 * deallocatePlayers.
	 */
	boolean tracking;

	/**
	 * Length of the current song in microseconds, read at each STARTED event.
	 */
	long duration;

	/**
	 * Player that the tracking loop polls; closed once a player in a different slot starts.
	 */
	Player currentPlayer;

	ImageButton friendsButton;

	ImageButton arrowButton;

	ImageButton playPauseButton;

	ImageButton skipButton;

	ImageButton gearButton;

	ImageButton muteButton;

	public SoundtrckrS60PlayerMP4(SoundtrckrMidlet midlet) {
		super(midlet);
		// The DAO comes from UIController and serves every song request in this class.
		dao = UIController.getSoundtrckrDAO();
	}

	public void setStation(Station station) {
		// Picking the station already loaded only refreshes the art and the station header; the
		// pool and the playing song are left alone.
		if (this.station != null && this.station.getName().equals(station.getName())) {
			this.updateAlbumArtwork();
			this.updateStationDetail();
			return;
		} else {
			// Any other station stops and closes the old pool before the new one loads.
			resetPlayer();
		}

		this.station = station;
		// loadSongs runs on its own thread, so its DAO calls and pauses happen off the caller's
		// thread.
		new Thread() {
			public void run() {
				loadSongs();
			}
		}.start();

		// Runs after the station field is set, because the header is built from it.
		this.updateStationDetail();
	}

	public void resetPlayer() {
		// Controls stay inert until the new pool reports STARTED.
		this.started = false;
		try {
			// Only a loaded station can have players to close; deallocatePlayers also sets
			// cancelled.
			if (station != null) {

				deallocatePlayers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Indexes return to their starting values: current 0, next 1, load 1 for a pool of two.
		currentIndex = 0;
		nextIndex = 1;
		loadIndex = lastIndex;
		// The labels do not exist before doLayout has run; the exception that follows is
		// swallowed.
		try {
			elapsedLabel.setText("-00:00");
			remainingLabel.setText("-00:00");
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a station from an artist at the current location, then fills every pool slot. A
	 * failure to build the station shows an error; a failure in one slot is logged and the loop
	 * goes on to the next slot.
	 */
	public void setStationFromArtist(final ArtistSearchResult result) {
		if (result.equals(lastArtistName)) {
			return;
		}
		// The artist's name is kept so a repeated request can be spotted.
		lastArtistName = result.getName();
		resetPlayer();
		new Thread() {
			public void run() {
				try {
					Coordinates location = UIController.getLocation();
					station = dao.createStation(result, location.getLatitude(), location
							.getLongitude());
					// A song returned with the created station is used for slot 0; otherwise the
					// DAO is asked with the first-song flag set, as loadSongs does.
					if (station.getSong() != null) {
						songs[0] = station.getSong();
					} else {
						songs[0] = dao.getNextSong(station, true);
					}
				} catch (Exception e) {
					System.err.println("Set Station from Artist 1");
					e.printStackTrace();
					showStationError();
					return;
				}
				for (int i = 0; i < songs.length; i++) {
					try {
						Thread.sleep(100);
						// Slot 0 was filled above, so only later slots request a song here.
						if (i > 0) {
							songs[i] = dao.getNextSong(station, false);
						}

					} catch (Exception e) {
						System.err.println("Set Station from Artist 2");
						e.printStackTrace();
					}
					try {
						// Slot 0 starts playing through initializePlayback; later slots are only
						// prepared.
						initializePlayback(songs[i], i);
						updateArtwork(i);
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
		// Posted to the UI thread because the loading threads call it.
		UIController.executeInUIThread(new Runnable() {
			public void run() {
				tip.setVisible(false);
				TimedMessageBox t = new TimedMessageBox(shell, SWT.ICON_ERROR);
				t
						.setMessage("Could not play station.  Please go back and select another stations");
				t.open();
			}
		});
	}

	protected final void loadSongs() {

		// Fills slots in order; the first request passes true and the rest false.
		for (int i = 0; i < songs.length; i++) {
			songs[i] = dao.getNextSong(station, i == 0);
			// A missing song shows the error and stops loading, leaving later slots unfilled; if
			// slot 0 fails, nothing plays.
			if (songs[i] == null) {
				showStationError();

				return;
			}
			try {
				// Waits 100 ms between song requests.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Artwork is requested before the player is created, on a separate thread.
			updateArtwork(i);
			initializePlayback(songs[i], i);
		}
	}

	public void initializePlayback(final Song song, final int i) {
		// The player is created on the UI thread; playbackSong then moves realize and prefetch to
		// a worker.
		UIController.executeInUIThread(new Runnable() {
			public void run() {
				try {

					if (i == 0) {
						String path = song.getUrl();
						String tokenName = path.substring(path.lastIndexOf('/') + 1, path.length());

						String url = "http://192.168.1.156:8080/getFile?file=NA&token="
								+ tokenName;
					}
					players[i] = Manager.createPlayer(song.getUrl());
					playbackSong(song, i);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void playbackSong(final Song song, final int i) {
		// Interrupts this slot's previous worker before replacing it.
		if (threads[i] != null) {
			threads[i].interrupt();
		}

		threads[i] = new Thread() {
			public void run() {
				try {
					// Realize, then prefetch, then register this object, so the slot's later
					// events reach playerUpdate.
					players[i].realize();
					players[i].prefetch();
					players[i].addPlayerListener(SoundtrckrS60PlayerMP4.this);
					// Only slot 0 gets the volume control, the saved level and mute state, and a
					// start; its STARTED event drives the rest of playback.
					if (i == 0) {
						volumeControl = (VolumeControl) players[0]
								.getControl("VolumeControl");
						volumeControl.setLevel(getVolumeLevel());
						volumeControl.setMute(muted);
						players[0].start();
						UIController.logGoogleAnalytics("Play", "Song", songs[0].getTitle());
						// The song is stamped with the station id before it is logged and handed
						// to UIController.
						songs[0].setStationId(station.getStationId());
						UIController.addSong(songs[0]);
					}

				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		};

		threads[i].start();
	}

	public void doLayout() {
		// Registers this screen as UIController's current player.
		UIController.setPlayer(this);

		// Indeterminate tip shown at the end of layout and hidden by the first STARTED event or by
		// the station error.
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Starting Station");

		try {
			stationsButton = new ImageButton(shell, "Stations-button.png",
					"Stations-button.png");
			stationsButton.addMouseListener(new MouseListener() {

				public void mouseDoubleClick(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
					UIController.showStations();
				}

				public void mouseUp(MouseEvent e) {
				}
			});
			stationsButton.setBounds(0, 0, 102, 91);

			stationDetailButton = new ImageButton(shell,
					"Station-detail-button-INACTIVE.png",
					"Station-detail-button-DEPRESSED.png");
			stationDetailButton.addMouseListener(new MouseListener() {

				public void mouseDoubleClick(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {
					// The black screen goes up before the station detail view is requested.
					UIController.showBlackScreen(getThis());
					showStationDetail();
				}

				public void mouseUp(MouseEvent e) {
				}
			});
			stationDetailButton.setBounds(140, 0, 220, 91);
			stationOwnerImageLabel = new Label(shell, SWT.CENTER);
			stationOwnerImageLabel.setBounds(160, 45, 40, 40);
			// The owner image and station name labels are raised so they draw over the detail
			// button's image.
			stationOwnerImageLabel.moveAbove(stationDetailButton.getImageButton());
			stationNameLabel = new Label(shell, SWT.LEFT);
			stationNameLabel.setBounds(155, 0, 200, 33);
			stationNameLabel.moveAbove(stationDetailButton.getImageButton());

		} catch (Exception e) {
			e.printStackTrace();
		}

		albumArtLabel = new Label(shell, SWT.CENTER);
		albumArtLabel.setImage(getImage("missing_album_art_lg.png"));
		smallAlbumArtLabel = new Label(shell, SWT.CENTER);
		smallAlbumArtLabel.setImage(getImage("missing_album_art_sm.png"));
		// Small art sits just right of the large art: the large label starts at x 15 and is 220
		// wide, ending at x 235, where the small one begins.
		smallAlbumArtLabel.setBounds((margin + 225), 175, 105, 105);
		albumArtLabel.setBounds(0 + margin + 5, 120, 220, 220);

		smallAlbumArtLabel.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// Tapping the small art skips to the next song, like the skip button.
				if (!started) {
					return;
				}
				advanceSong();
			}

			public void mouseUp(MouseEvent e) {
			}
		});
		loadingLabel = new Label(shell, SWT.CENTER);
		loadingLabel.setText("Loading......");
		loadingLabel.setFont(getFont(4));
		loadingLabel.setBackground(black);
		loadingLabel.setForeground(white);
		loadingLabel.setBounds(245, 285, 105, 35);

		elapsedLabel = new Label(shell, SWT.CENTER);
		elapsedLabel.setFont(getFont(5));
		elapsedLabel.setText("00:00");
		elapsedLabel.setBounds(0 + margin, 358, 45, 18);
		progressBar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		// Bar starts at x 56, after the elapsed label (x 10, width 45), and is 240 wide, so the
		// remaining label goes at x 295.
		progressBar.setBounds(0 + margin + 45 + 1, 366, 240, 8);

		remainingLabel = new Label(shell, SWT.CENTER);
		remainingLabel.setFont(getFont(5));
		remainingLabel.setText("-00:00");
		remainingLabel.setBounds(0 + margin + 45 + 240, 358, 45, 18);
		songDetailLabel = new Label(shell, SWT.CENTER);
		songDetailLabel.setImage(getImage("songDetail.png"));
		songDetailLabel.setBounds(0 + margin, 405, 339, 81);

		songInfoLabel = new Label(shell, SWT.LEFT);
		songInfoLabel.setFont(getFont(6));
		songInfoLabel.setBackground(new Color(shell.getDisplay(), 53, 63, 72));
		songInfoLabel.setForeground(white);
		songInfoLabel.moveAbove(songDetailLabel);
		// With no station yet the text says loading; updateArtwork or updateAlbumArtwork later
		// writes the song text.
		if (station == null)
			songInfoLabel.setText("Loading...");

		songInfoLabel.setBounds(0 + margin + 15, 410, 300, 65);

		muteButton = new ImageButton(shell, "volume.png",
				"volume-mute.png");

		muteButton.setBounds(0 + margin + 2, 517, 37, 31);
		muteButton.setPressed(muted);
		muteButton.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// Mute toggles on press and reaches the player on release; with no volume control
				// yet, the flag is applied when the next player starts.
				muted = !muted;
				muteButton.setPressed(muted);
			}

			public void mouseUp(MouseEvent e) {

				if (volumeControl != null) {
					volumeControl.setMute(muted);
				}
			}
		});

		volumeSlider = new Slider(shell, SWT.HORIZONTAL);
		volumeSlider.setMaximum(0);
		volumeSlider.setMaximum(100);
		volumeSlider.setBackground(black);
		volumeSlider.setForeground(black);
		volumeSlider.setBounds(0 + margin + 46, 519, 283, 30);

		volumeSlider.setSelection(50);
		volumeSlider.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// The level is stored in the static field so players started later pick it up
				// through getVolumeLevel.
				volumeLevel = volumeSlider.getSelection();
				if (volumeControl != null) {
					volumeControl.setLevel(volumeSlider.getSelection());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		friendsButton = new ImageButton(shell, "Friends-icon-INACTIVE.png",
				"Friends-icon-DEPRESSED.png");

		friendsButton.setBounds(0, 579, 73, 61);
		friendsButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// Each button shows its pressed image on press and acts on release; both halves do
				// nothing before playback has started.
				if (!started) {
					return;
				}
				friendsButton.setPressed(true);

			}

			public void mouseUp(MouseEvent e) {
				if (!started) {
					return;
				}
				friendsButton.setPressed(false);

				UIController.showMyFriends(getThis());

			}
		});

		arrowButton = new ImageButton(shell, "Arrow-button-INACTIVE.png",
				"Arrow-button-DEPRESSED.png");

		arrowButton.setBounds(72, 579, 71, 61);
		arrowButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				if (!started) {
					return;
				}
				arrowButton.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				if (!started) {
					return;
				}
				arrowButton.setPressed(false);
				// The share dialog gets the playing slot's song and the station.
				S60ShareDialog shareDialog = new S60ShareDialog(shell, SWT.APPLICATION_MODAL, songs[currentIndex], station);
				shareDialog.open();
			}
		});

		playPauseButton = new ImageButton(shell, "Pause-button.png",
				"Play_button.png");
		playPauseButton.setBounds(143, 579, 66, 61);
		playPauseButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				if (!started) {
					return;
				}
				// Toggles on press; release then stops the current slot's player or restarts it,
				// ignoring start failures.
				paused = !paused;
				playPauseButton.setPressed(paused);
			}

			public void mouseUp(MouseEvent e) {
				if (!started) {
					return;
				}
				if (paused) {
					stopCurrentPlayer();
				} else {
					if (currentIndex >= 0) {
						try {
							if (players[currentIndex] != null) {
								players[currentIndex].start();
							}

						} catch (Exception ex) {
						}
					}
				}
			}
		});

		skipButton = new ImageButton(shell, "Skip-button-INACTIVE.png",
				"Skip-button-DEPRESSED.png");
		skipButton.setBounds(209, 579, 77, 61);
		skipButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {
				if (!started) {
					return;
				}
				skipButton.setPressed(true);
				// Unlike the other buttons, skip acts on press.
				advanceSong();

			}

			public void mouseUp(MouseEvent e) {
				if (!started) {
					return;
				}
				skipButton.setPressed(false);
			}
		});

		gearButton = new ImageButton(shell, "Gear-INACTIVE.png",
				"Gear-DEPRESSED.png");
		gearButton.setBounds(286, 579, 73, 61);
		gearButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				if (!started) {
					return;
				}
				gearButton.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {

				if (!started) {
					return;
				}
				gearButton.setPressed(false);
				UIController.showSettings(getThis());
			}
		});

		tip.setVisible(true);
	}

	public void createShareMenu() {
		// Pop-up menu attached to the arrow button's underlying widget.
		shareMenu = new Menu(arrowButton.getImageButton());

		MenuItem shareByEmailItem = new MenuItem(shareMenu, SWT.PUSH);
		shareByEmailItem.setText("Share by Email");
		shareByEmailItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				UIController.sendStationEmail(station);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		MenuItem shareSoundtrckrItem = new MenuItem(shareMenu, SWT.PUSH);
		shareSoundtrckrItem.setText("Share on Soundtracker");
		shareSoundtrckrItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				UIController.showShareUI(station);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		MenuItem shareTwitterItem = new MenuItem(shareMenu, SWT.PUSH);
		shareTwitterItem.setText("Share on Twitter");
		shareTwitterItem.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				// Check if twitter is connected
				if (!TwitterConnection.isConnected()) {
					TimedMessageBox t = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
					t.setMessage("You must first connect to Twitter in Settings.");
					t.open();
					return;
				}

				// The status text is built from the station and the playing song's artist and
				// posted only after the user confirms.
				String status = TwitterConnection.createShareMessage(station, songs[currentIndex]
						.getArtist());
				ConfirmBox c = new ConfirmBox(shell, SWT.NONE);
				c.setText("Post Twitter Status");
				c.setMessage("Do you want to post the status \"" + status
						+ "\" on Twitter?");
				boolean ret = c.open();
				if (ret) {
					TwitterConnection.shareSation(station, songs[currentIndex].getArtist());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	private void advanceSong() {
		// A skip still under way ignores further ones until its player reports STARTED.
		if (skipDisabled) {
			return;
		}
		skipDisabled = true;
		// The skip worker replaces the current slot's worker, interrupting it first.
		if (threads[currentIndex] != null) {
			threads[currentIndex].interrupt();
		}
		threads[currentIndex] = new Thread() {
			public void run() {
				System.err.println("RUN PLAYER 4");
				try {
					// Records the slot being left so the second half of this worker refills it.
					loadIndex = currentIndex;
					stopCurrentPlayer();
					// The stopped player is deallocated here and closed later by playerUpdate,
					// once the next player reports STARTED.
					players[currentIndex].deallocate();

					// Rotation with two slots: current 0 becomes current 1 with next 0; current 1
					// (lastIndex) becomes current 0 with next 1.
					if (currentIndex == lastIndex) {
						currentIndex = 0;
						nextIndex = 1;
					} else {
						currentIndex++;
						if (currentIndex == lastIndex) {
							nextIndex = 0;
						} else {
							nextIndex = currentIndex + 1;
						}
					}

					// deallocatePlayers during a skip ends this worker before it touches the new
					// slot.
					if (cancelled) {
						return;
					}

					updateAlbumArtwork();

					// Volume control, saved level and mute come from the new slot's player before
					// it starts.
					volumeControl = (VolumeControl) players[currentIndex]
							.getControl("VolumeControl");
					volumeControl.setLevel(getVolumeLevel());
					volumeControl.setMute(muted);
					if (cancelled) {
						return;
					}

					// Starts the player that initializeNextSong or playbackSong prepared; its
					// STARTED event clears skipDisabled.
					players[currentIndex].start();

					songs[currentIndex].setStationId(station.getStationId());
					UIController.logGoogleAnalytics("Play", "Song", songs[currentIndex]
							.getTitle());
					UIController.addSong(songs[currentIndex]);

				} catch (Exception e) {
					e.printStackTrace();
					// A failed hand-over may start no player, so no STARTED would allow the
					// next skip.
					skipDisabled = false;
				}

				try {
					// The slot just left gets a fresh song and artwork, then a player built on the
					// UI thread and prepared without starting.
					songs[loadIndex] = dao.getNextSong(station, false);
					if (cancelled) {
						return;
					}
					fetchArtwork(loadIndex);

					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								players[loadIndex] = Manager.createPlayer(songs[loadIndex]
										.getUrl());
								if (cancelled) {
									return;
								}
								initializeNextSong(players[loadIndex], loadIndex);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (MediaException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threads[currentIndex].start();
	}

	public void initializeNextSong(final Player player, final int index) {
		// Same pattern as playbackSong, but the player is never started here; advanceSong starts
		// it when its slot becomes current.
		if (threads[index] != null) {
			threads[index].interrupt();
		}
		threads[index] = new Thread() {
			public void run() {
				try {
					player.realize();
					player.addPlayerListener(SoundtrckrS60PlayerMP4.this);
					player.prefetch();
				} catch (MediaException e) {
					e.printStackTrace();
				}
			}
		};
		threads[index].start();
	}

	public void stopCurrentPlayer() {
		// Errors from stop are ignored; pause, advanceSong and deallocatePlayers all stop through
		// here.
		try {
			if (players[currentIndex] != null) {
				players[currentIndex].stop();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Setting cancelled makes any advanceSong worker still running return at its next check. The
	 * players stay in the array, closed.
	 */
	public void deallocatePlayers() {
		// Ends the tracking loop at its next check; the interrupt cuts its one-second sleep short.
		tracking = false;
		this.cancelled = true;
		stopCurrentPlayer();
		if (trackingThread != null) {
			trackingThread.interrupt();
		}
		// Each non-null player is closed and its slot worker interrupted; a slot with no worker
		// throws inside the try and is logged.
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
				try {
					threads[i].interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void updateStationDetail() {

		// Two workers: the first builds the name labels and the owner picture on the UI thread,
		// the second fetches the owner's remote image.
		new Thread() {
			public void run() {
				Runnable r = new Runnable() {
					public void run() {
						try {
							// The placeholder is loaded and scaled to 40x40 only once.
							if (personImage == null) {

								personImage = getImage("missing_person.png");
								ImageData image = personImage.getImageData()
										.scaledTo(40, 40);

								personImage = new Image(shell.getDisplay(), image);
							}

							// A new owner name label is created on each call, at the same bounds.
							ownerNameLabel = new Label(shell, SWT.LEFT);
							// A new station shows the signed-in user's name; otherwise the
							// station's owner name.
							if (station.isNewStation()) {
								ownerNameLabel.setText(UIController.getUser().getName());
							} else {
								ownerNameLabel.setText(station.getOwnerName());
							}
							ownerNameLabel.setForeground(white);
							ownerNameLabel.setBackground(new Color(shell.getDisplay(), 0, 67,
									125));
							ownerNameLabel.setFont(getFont(4));
							ownerNameLabel.setBounds(210, 45, 100, 20);
							ownerNameLabel.moveAbove(stationDetailButton.getImageButton());

							stationNameLabel.setText(station.getName());

							stationNameLabel.setBackground(new Color(shell.getDisplay(), 43,
									110, 172));
							stationNameLabel.setForeground(white);
							stationNameLabel.setFont(getFont(7));

							// A station with no owner is given the signed-in user, so the image
							// check below has an owner to read.
							if (station.getOwner() == null) {
								station.setOwner(UIController.getUser());
							}
							// Cached owner image data is scaled to 40x40; without it the
							// placeholder is reloaded and used.
							if (station.getOwner().getImageData() != null) {
								ImageData scaledData = station.getOwner().getImageData()
										.scaledTo(40, 40);
								stationOwnerImageLabel.setImage(new Image(shell.getDisplay(),
										scaledData));
							} else {
								personImage = getImage("missing_person.png");
								ImageData image = personImage.getImageData()
										.scaledTo(40, 40);

								personImage = new Image(shell.getDisplay(), image);
								stationOwnerImageLabel.setImage(personImage);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				try {
					UIController.executeInUIThread(r);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}.start();

		new Thread() {
			public void run() {
				try {
					// An owner without an image URL gets nothing fetched.
					if (station.getOwner().getOwnerImageURL() == null) {
						return;
					}
					final ImageData data;

					// Image data is downloaded only when the owner has none, then stored on the
					// owner for later calls.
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
								// A new label at the owner-image bounds, moved above all its
								// siblings.
								Label imageLabel = new Label(shell, SWT.CENTER);
								imageLabel.setImage(img);
								imageLabel.setBounds(160, 45, 40, 40);
								imageLabel.moveAbove(null);

							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	public void updateAlbumArtwork() {
		new Thread() {
			public void run() {
				System.err.println("RUN PLAYER 9");
				try {
					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								// The large label takes the current slot's artwork, which may
								// still be null if its fetch has not finished.
								albumArtLabel.setImage(artworks[currentIndex]);

								songInfoLabel.setAlignment(SWT.LEFT);
								// Two lines: artist, then title.
								songInfoLabel.setText(songs[currentIndex].getArtist() + '\n'
										+ songs[currentIndex].getTitle());
								Image small = smallAlbumArtLabel.getImage();
								// The small label holds the placeholder until fetchArtwork paints
								// the refilled slot's artwork.
								smallAlbumArtLabel.setImage(getImage("missing_album_art_sm.png"));
								// The image it replaced is freed, unless it is a pool artwork.
								if (small != artworks[currentIndex] && small != artworks[nextIndex]) {
									small.dispose();
								}
								// Shows loading text whenever the next slot already has a song.
								if (songs[nextIndex] != null) {
									loadingLabel.setText("Loading....");
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});

				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}.start();
	}

	protected final void fetchArtwork(final int i) {
		new Thread() {
			public void run() {
				try {
					// Downloads off the UI thread, then builds images on it.
					final ImageData data = getImageData(songs[i].getArtworkUrl());

					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								// The refilled slot's earlier artwork is no longer shown.
								if (artworks[i] != null) {
									artworks[i].dispose();
								}
								// Scaled to 220x220 for the large label.
								artworks[i] = new Image(shell.getDisplay(), data
										.scaledTo(220, 220));
								Image small = smallAlbumArtLabel.getImage();
								// The small label always shows nextIndex's artwork at 105x105; in
								// advanceSong the fetched slot equals nextIndex, e.g. leaving slot
								// 0 gives loadIndex 0 and nextIndex 0.
								smallAlbumArtLabel.setImage(new Image(shell.getDisplay(),
										artworks[nextIndex].getImageData().scaledTo(105, 105)));
								// The image it replaced is freed, unless it is a pool artwork.
								if (small != artworks[currentIndex] && small != artworks[nextIndex]) {
									small.dispose();
								}
								if (songs[nextIndex] != null) {
									// The loading label then names the next song's artist.
									loadingLabel.setText(songs[nextIndex].getArtist());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Used while loading a station; unlike fetchArtwork, it leaves any earlier image in the slot
	 * in place.
	 */
	protected final void updateArtwork(final int i) {
		new Thread() {
			public void run() {
				System.err.println("RUN PLAYER 13");
				try {
					final ImageData data = getImageData(songs[i].getArtworkUrl());

					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								artworks[i] = new Image(shell.getDisplay(), data
										.scaledTo(220, 220));
								// The current slot fills the large label and song text; slot
								// currentIndex+1 fills the small label; any other slot is only
								// stored.
								if (i == currentIndex) {
									albumArtLabel.setImage(artworks[i]);
									songInfoLabel.setText(songs[currentIndex].getArtist() + '\n'
											+ songs[currentIndex].getTitle());
								} else if (i == (currentIndex + 1)) {
									smallAlbumArtLabel.setImage(artworks[i]);
									loadingLabel.setText(songs[i].getArtist());
								}

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					});
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Creates slot 0's player from the first song, logging creation errors.
	 */
	class InitialPlayerLoader implements Runnable {

		public void run() {
			try {
				players[0] = Manager.createPlayer(songs[0].getUrl());

			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Turns microseconds into mm:ss, wrapping minutes at 60: 75,000,000 gives 75 s, so "01:15";
	 * 3,725 s gives 62 minutes, shown as "02:05".
	 */
	protected static String formatTime(long microseconds) {
		int totalSeconds = (int) (microseconds / 1000000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		StringBuffer text = new StringBuffer();
		if (minutes < 10) {
			text.append("0");
		}
		text.append(minutes);
		text.append(":");
		if (seconds < 10) {
			text.append("0");
		}
		text.append(seconds);
		return (text.toString());
	}

	protected final String formatRemaining(long elapsed, long length) {
		// Time left with a leading minus: length 200 s and elapsed 75 s leave 125 s, so "-02:05".
		return "-" + formatTime(length - elapsed);
	}

	public int getVolumeLevel() {
		return volumeLevel;
	}

	/**
	 * Thread at minimum priority; playerUpdate subclasses it anonymously to supply the polling
	 * loop.
	 */
	static class TrackingThread extends Thread {

		public TrackingThread(final SoundtrckrS60PlayerMP4 player) {
			setPriority(MIN_PRIORITY);

		}

		public void run() {

		}
	}

	/**
	 * Receives events from every pool player.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals(PlayerListener.STARTED)) {
			// Playback enables the controls and lets later skips run past their cancelled checks.
			started = true;
			cancelled = false;
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					if (tip != null) {
						tip.setVisible(false);
					}
				}
			});

			// Stops the previous tracking loop before a new one begins.
			tracking = false;
			try {
				// Pause before reading the duration
				Thread.sleep(1100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (trackingThread != null) {
				trackingThread.interrupt();
			}
			// The player before this one has left its slot and its tracking has ended, so it is
			// closed.
			if (currentPlayer != null && currentPlayer != players[currentIndex]) {
				currentPlayer.close();
			}
			// The player comes from the current slot, not from the event's player argument.
			currentPlayer = players[currentIndex];
			// If the duration is unknown (-1), the loop condition below fails at once and no
			// progress is shown.
			duration = currentPlayer.getDuration();

			UIController.executeInUIThread(new Runnable() {
				public void run() {
					try {
						if (shell.isDisposed()) {
							return;
						}
						progressBar.setMinimum(0);
						// The bar counts whole seconds: 200,000,000 µs gives a maximum of 200.
						progressBar.setMaximum((int) (duration / 1000000));
						progressBar.setSelection(0);
						elapsedLabel.setText("00:00");
						remainingLabel.setText(formatRemaining(0, duration));
					} catch (Exception e) {
					}
				}
			});

			trackingThread = new TrackingThread(this) {

				public void run() {

					tracking = true;

					// Loops until tracking is cleared, media time reaches the duration, or the
					// shell is disposed; each pass posts one UI update, then sleeps one second.
					while (tracking && duration > currentPlayer.getMediaTime() && !shell.isDisposed()) {
						UIController.executeInUIThread(new Runnable() {
							public void run() {
								try {
									long elapsed = currentPlayer.getMediaTime();
									progressBar.setSelection((int) (elapsed / 1000000));
									elapsedLabel.setText(formatTime(elapsed));
									remainingLabel.setText(formatRemaining(elapsed, duration));
								} catch (Exception e) {
								}
							}
						});

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}
			};

			trackingThread.start();
			// A STARTED event is what lets the next skip through.
			skipDisabled = false;
		}
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			// End of a song advances like a skip, and is ignored if a skip is already under way.
			advanceSong();
		}

		if (event.equalsIgnoreCase("com.nokia.external.volume.Event")) {
		}

		if (event.equals(PlayerListener.VOLUME_CHANGED)) {
		}
	}

	public void showStationDetail() {
		// Does nothing before a station is set.
		if (station != null) {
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
