/*
 * Plays a station's songs through a ring of three slots, where each slot holds a song, a media
 * player, a loader thread and an artwork image. setStation and setStationFromArtist fill every
 * slot on background threads, and initializePlayback creates and prefetches each player, starting
 * slot 0. advance stops the playing slot, moves currentIndex and nextIndex one step round the
 * ring, starts the next prefetched player and refills the slot just left with a new song.
 * playerUpdate reacts to STARTED by closing the previous player and running a tracking loop that
 * redraws the progress bar about once a second, and it reacts to END_OF_MEDIA by calling advance.
 * The indices and the flags started, cancelled, skipDisabled and tracking are shared by the UI
 * thread, player callbacks and loader threads, and every widget change is posted through
 * UIController.executeInUIThread.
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

/**
 * Song player implementation
 */
public class SoundtrckrPlayerMP4
	extends SoundtrckrAbstractUI implements SPlayer, PlayerListener
{	
	/**
	 * Control of the player started most recently, so the slider and mute button act on the song
	 * that is playing; it stays null until the first player starts.
	 */
	VolumeControl volumeControl;
	Slider volumeSlider;
	
	private ImageButton stationsButton;
	private ImageButton stationDetailButton;
	Label songInfoLabel;
	Label loadingLabel;
	Label elapsedLabel;
	Label remainingLabel;
	
	ProgressBar progressBar;

	Image missingPersonImage = null;
	Label albumArtLabel;
	ImageButton volumeButton;
	ImageButton playPauseButton;
	ImageButton skipButton;
	ImageButton gearButton;
	ImageButton friendsButton;
	ImageButton arrowButton;

	/**
	 * With three slots lastIndex is 2, and every per-slot array below is indexed by the same slot
	 * number, which moves 0, 1, 2 and back to 0.
	 */
	private int poolSize = 3;
	int lastIndex = poolSize-1;
	private Player[] players = new Player[poolSize];
	private Song[] songs = new Song[poolSize];
	private Thread[] threads = new Thread[poolSize];
	private Image[] artworks = new Image[poolSize];
	
	Station station;
	/**
	 * currentIndex is the playing slot and nextIndex the slot whose artwork and artist are shown
	 * small; advance keeps nextIndex one step ahead, wrapping from 2 to 0.
	 */
	private int currentIndex = 0;
	private int nextIndex = 1;
	
	
	SoundtrckrDAO dao;

	/**
	 * Static and read each time a player starts, so a new player takes the slider's last level on
	 * the 0 to 100 range.
	 */
	static int volumeLevel = 50;
	private boolean paused = false;
	private boolean muted = false;
	/**
	 * Slot to refill after a skip; advance sets it to the slot being left before the indices move.
	 */
	int loadIndex = lastIndex;
	
	/**
	 * Set when a skip begins and cleared once the new player reports STARTED or the hand-over
	 * fails, so rapid taps produce one skip.
	 */
	public boolean skipDisabled = false;
	private String lastArtistName; 
	
	Label ownerLabel;
	private Menu shareMenu;
	
	/**
	 * Public constructor
	 * @param owner
	 */
	public SoundtrckrPlayerMP4(SoundtrckrMidlet owner)
	{
		super(owner);
		dao = UIController.getSoundtrckrDAO();

	}

	/**
	 * Sets the station and starts loading its songs, unless it is already the current station
	 * @param station
	 */
	public void setStation(Station station)
	{

		// The same station name only refreshes artwork and station labels, leaving playback
		// running; a null argument with a station already set throws NullPointerException on
		// getName.
		if (this.station != null)
		{
			if(this.station.getName().equals(station.getName()))
			{
				updateAlbumArtwork();
				updateStationDetail();
				return;
			}
		}
		
		// Reset runs before the field is replaced, so deallocatePlayers still sees a non-null
		// station and closes the old station's players.
		resetPlayer();
		this.station = station;
		
		// Loading runs off the calling thread because it fetches songs through the DAO and sleeps
		// between them.
		new Thread()
		{
			public void run()
			{
				System.err.println("RUN PLAYER 1");
				loadSongs();
			}
		}.start();
		
		updateStationDetail();
	}

	/**
	 * Clears started so the player controls ignore presses until the new station's first STARTED,
	 * and returns the slots to 0, 1 and 2.
	 */
	public void resetPlayer()
	{
		started = false;
		try
		{
			if(station != null)
			{
				deallocatePlayers();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		currentIndex = 0;
		nextIndex = 1;
		loadIndex = lastIndex;

		try
		{
			// The labels do not exist before doLayout, so a reset before layout ends in the
			// swallowed exception.
			elapsedLabel.setText("-00:00");
			remainingLabel.setText("-00:00");
		} catch (Exception e)
		{
		}
	}
	/**
	 * Creates a station for the given artist and starts loading its songs
	 * @param result
	 */
	public void setStationFromArtist(final ArtistSearchResult result)
	{
		if (result.equals(lastArtistName))
			return;
		
		lastArtistName = result.getName();
		
		
		System.out.println("Before Api call");
		
		System.out.println("Before Reset Player");
		resetPlayer();
	
		System.out.println("Before Create Thread");
		new Thread()
		{
			public void run()
			{
				try {
					System.err.println("RUN PLAYER 2");
					Coordinates location = UIController.getLocation();
					// Station creation uses the current location's latitude and longitude. If this
					// call fails, an error is shown and the load ends.
					station = dao.createStation(result, location.getLatitude(), location.getLongitude());
					// A station that arrives with a song uses it for slot 0; otherwise the first
					// fetch passes true, as loadSongs does for slot 0.
					if (station.getSong() != null)
						songs[0] = station.getSong();
					else
						songs[0] = dao.getNextSong(station, true);
				} catch (Exception e) {
					System.err.println("Set Station from Artist 1");
					e.printStackTrace();
					showStationError();
					return;
				}
				
				SoundtrckrConnection.setMP3(false);
			
				// Slot 0 already holds its song, so only slots 1 and 2 fetch; a failed fetch is
				// logged and the slot is still handed to initializePlayback with whatever it
				// holds.
				for (int i = 0; i < songs.length; i++) {
					try {
						Thread.sleep(100);
						if (i > 0)
							songs[i] = dao.getNextSong(station, false);
					} catch (Exception e) {
						System.err.println("Set Station from Artist 2");
						e.printStackTrace();
					}

					try {
						initializePlayback(songs[i], i);
						updateSongDisplay(i);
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
	private void showStationError()
	{
		UIController.executeInUIThread( new Runnable()
		{
			public void run()
			{
				tip.setVisible(false);
				TimedMessageBox box = new TimedMessageBox(shell, SWT.ICON_ERROR);
				box.setMessage("Could not play station.  Please go back and select another stations");
				box.open();
			}
		});
	}

	/**
	 * Fetches one song per slot in order, choosing the format only for slot 0; a null song shows
	 * the error and stops, leaving later slots as they were.
	 */
	protected final void loadSongs()
	{
		for (int i = 0; i < songs.length; i++)
		{
			if(i == 0)
			{
				SoundtrckrConnection.setMP3(UIController.useMP3());
			}
			else
			{
				SoundtrckrConnection.setMP3(false);
			}

			songs[i] = dao.getNextSong(station, (i==0));

			if (songs[i] == null)
			{
				showStationError();
				return; 
			}
			
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			// initializePlayback returns at once because the player is built on its own thread, so
			// slots can become ready in any order.
			initializePlayback(songs[i], i);
			updateSongDisplay(i);
		}
	}

	/**
	 * Creates and prefetches the player for the song at the given pool slot; slot 0 starts playing
	 * @param song
	 * @param i
	 */
	public void initializePlayback(final Song song, final int i)
	{
		// The thread is kept in threads[i] so advance and deallocatePlayers can interrupt it.
		threads[i] = new Thread()
		{

			@Override
			public void run()
			{
				try
				{
					players[i] = Manager.createPlayer(song.getUrl());
					players[i].realize();
					players[i].prefetch();
					// The listener is added before slot 0 starts, so its STARTED event reaches
					// playerUpdate; other slots stay prefetched so advance can start them without
					// delay.
					players[i].addPlayerListener(SoundtrckrPlayerMP4.this);
					
					if(i == 0)
					{
						// Volume and mute are applied before start so playback begins at the
						// slider level and the current mute state.
						volumeControl = (VolumeControl) players[0].getControl("VolumeControl");
						volumeControl.setLevel(getVolumeLevel());
						volumeControl.setMute(muted);
						players[0].start();

						UIController.logGoogleAnalytics("Play", "Song", songs[0].getTitle());
						
						UIController.addSong(songs[0]);
						songs[0].setStationId(station.getStationId());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		};
		threads[i].start();
	}

	/**
	 * Builds every widget on the shell at fixed pixel bounds and registers this player with
	 * UIController; the progress tip shown at the end is hidden by the first STARTED.
	 */
	public void doLayout()
	{
		UIController.setPlayer(this);
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Starting Station");
		
		try
		{
			stationsButton = new ImageButton(shell, 
							"Stations-button.png", 
							"Stations-button.png");
			stationsButton.addMouseListener(new MouseListener()
			{
						
				@Override
				public void mouseDoubleClick(MouseEvent e)
				{
					System.err.println("Mouse Double");
				}

				@Override
				public void mouseDown(MouseEvent e)
				{
					UIController.showStations();
						
				}	

				@Override
				public void mouseUp(MouseEvent e)
				{
					System.err.println("Mouse Up");
				}
			});
			stationsButton.setBounds(0,0,102,91);
				
				
			// show station detail button
			stationDetailButton = new ImageButton(shell, 
							"Station-detail-button-INACTIVE.png", 
							"Station-detail-button-DEPRESSED.png");
			stationDetailButton.addMouseListener(new MouseListener()
			{
						
				@Override
				public void mouseDoubleClick(MouseEvent e)
				{
					System.err.println("Mouse Double");
				}

				@Override
				public void mouseDown(MouseEvent e)
				{
					showStationDetail();
				}	

				@Override
				public void mouseUp(MouseEvent e)
				{
					System.err.println("Mouse Up");
				}
			});
			stationDetailButton.setBounds(140,0,220,91);
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
			
		albumArtLabel = new Label(shell, SWT.CENTER);
		albumArtLabel.setImage(getImage("missing_album_art_lg.png"));
			
		// Shows the next slot's artwork; a tap calls advance directly, with only the skipDisabled
		// guard and no started check.
		smallArtLabel = new Label(shell, SWT.CENTER);
		smallArtLabel.setImage(getImage("missing_album_art_sm.png"));
		smallArtLabel.setBounds(margin+225,175, 105,105);
		albumArtLabel.setBounds(margin+5, 120, 220, 220);
		
		smallArtLabel.addMouseListener(new MouseListener()
		{
					
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				System.err.println("Mouse Double");
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				advance();
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
			}
		});
        
        // Later shows the next song's artist under the small artwork.
        loadingLabel = new Label(shell,SWT.CENTER);
        loadingLabel.setText("Loading......");
        loadingLabel.setFont(getFont(4));
        loadingLabel.setBackground(black);
        loadingLabel.setForeground(white);
        loadingLabel.setBounds(245, 285, 105,35);
        
		elapsedLabel = new Label(shell, SWT.CENTER);
		elapsedLabel.setFont(getFont(5));
		elapsedLabel.setText("00:00");
		elapsedLabel.setBounds(margin,358,45,18);
		
		// Its maximum is set per song in playerUpdate, in whole seconds.
		progressBar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setBounds(margin+45, 366, 245, 8);

		remainingLabel = new Label(shell, SWT.CENTER);
		remainingLabel.setFont(getFont(5));
		remainingLabel.setText("-00:00");
		remainingLabel.setBounds(margin+45+245,358,45,18);
		
		songDetailLabel = new Label(shell, SWT.CENTER);
		songDetailLabel.setImage(getImage("songDetail.png"));
		songDetailLabel.setBounds(margin,405,339,81);
		
        songInfoLabel = new Label(shell,SWT.LEFT);
        songInfoLabel.setFont(getFont(6));
        songInfoLabel.setBackground(new Color(shell.getDisplay(),53,63,72));
        songInfoLabel.setForeground(white);
        if(station == null)
        {
        	songInfoLabel.setText("Loading...");
        }
        songInfoLabel.setBounds(margin+15,410,300,65);
        
        
        // bottom stuff
        // place the volume control button and slider 
        volumeButton = new ImageButton(shell, 
                "volume.png", 
                "volume-mute.png");
        volumeButton.setBounds(margin+2,517,37,31);
        volumeButton.setPressed(muted);
        // Mute is toggled on press and applied on release; the flag is also applied to every
        // player started later.
        volumeButton.addMouseListener(new MouseListener()
        {
					
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				muted = !muted;
				volumeButton.setPressed(muted);
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
				if(volumeControl != null)
				{
					volumeControl.setMute(muted);
				}
			}
		});

			
        
        volumeSlider = new Slider(shell, SWT.HORIZONTAL);
        volumeSlider.setMaximum(0);
        volumeSlider.setMaximum(100);
        volumeSlider.setBackground(black);
        volumeSlider.setForeground(black);
        volumeSlider.setBounds(margin+46,519,283,30);
        volumeSlider.setSelection(50);
        // Each move stores the level in the static field, so players started later use it too.
        volumeSlider.addSelectionListener(new SelectionListener()
		{
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				volumeLevel = volumeSlider.getSelection();
				if(volumeControl != null)
				{
					volumeControl.setLevel(volumeSlider.getSelection());
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
			        
        // place other buttons on the bottom

		friendsButton = new ImageButton(shell, 
                		"Friends-icon-INACTIVE.png", 
                		"Friends-icon-DEPRESSED.png");
        friendsButton.setBounds(0,579,73,61);
        
		friendsButton.addMouseListener(new MouseListener()
        {
					
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				System.err.println("Mouse Double");
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				friendsButton.setPressed(true);
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
				friendsButton.setPressed(false);
				UIController.showMyFriends(getThis());
			}
		});
		
		
		arrowButton = new ImageButton(shell, 
                		"Arrow-button-INACTIVE.png", 
                		"Arrow-button-DEPRESSED.png");
        arrowButton.setBounds(72,579,71,61);
		
        arrowButton.addMouseListener(new MouseListener()
        {
					
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				// This and the controls below ignore input until a player has reported STARTED
				// since the last reset.
				if(!started)
				{
					return;
				}
				
				arrowButton.setPressed(true);
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
				arrowButton.setPressed(false);
				// The dialog shares the song in the playing slot together with the station.
				S60ShareDialog dlg = new S60ShareDialog(shell, SWT.APPLICATION_MODAL,songs[currentIndex], station);
				dlg.open();
			} 
            	
        });

        // Must follow the arrow button's creation because the menu attaches to its widget.
        createShareMenu();
        
        playPauseButton = new ImageButton(shell, "Pause-button.png", "Play_button.png");
        playPauseButton.setBounds(143,579,66,61);
		

		playPauseButton.addMouseListener(new MouseListener()
        {
					
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
				// The state flips on press and takes effect on release: stop pauses the player and
				// start resumes it at its media time.
				paused = !paused;
				playPauseButton.setPressed(paused);
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
				if(paused)
				{
					stopCurrentPlayer();
				}
				else
				{
					startCurrentPlayer();
				}
			}
            	
        });

		skipButton = new ImageButton(shell, 
                		"Skip-button-INACTIVE.png", 
                		"Skip-button-DEPRESSED.png");
        skipButton.setBounds(209,579,77,61);
			
		skipButton.addMouseListener(new MouseListener()
		{
					
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
				skipButton.setPressed(true);
				// Skipping happens on press, so the button only resets its image on release.
				advance();
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
					
				skipButton.setPressed(false);
			}
		});

		gearButton = new ImageButton(shell, 
                		"Gear-INACTIVE.png", 
                		"Gear-DEPRESSED.png");
        gearButton.setBounds(286,579,73,61);
		
        gearButton.addMouseListener(new MouseListener()
        {
					
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
				gearButton.setPressed(true);
			}	

			@Override
			public void mouseUp(MouseEvent e)
			{
				if(!started)
				{
					return;
				}
				gearButton.setPressed(false);
				UIController.showSettings(getThis());
			}
		});
        
	
        tip.setVisible(true);
        
    }

	/**
	 * Builds a three-item share menu for the current station; the Twitter item needs a connection
	 * made in Settings, builds its message from the station and the playing song's artist, and
	 * posts only after the user confirms.
	 */
	public void createShareMenu()
	{
		shareMenu = new Menu(this.arrowButton.getImageButton());
		
		
		MenuItem emailMenuItem = new MenuItem(shareMenu, SWT.PUSH);
		emailMenuItem.setText("Share by Email");
		
		emailMenuItem.addSelectionListener(new SelectionListener() 
		{
			
			public void widgetSelected(SelectionEvent e) 
			{
				UIController.sendStationEmail(station);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				
			}
		});
		
		
		MenuItem soundtrckrMenuItem = new MenuItem(shareMenu, SWT.PUSH);
		soundtrckrMenuItem.setText("Share on Soundtracker");
		soundtrckrMenuItem.addSelectionListener(new SelectionListener() 
		{
			
			public void widgetSelected(SelectionEvent e) 
			{
				UIController.showShareUI(station);
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				
			}
		});
				
		MenuItem twitterMenuItem = new MenuItem(shareMenu, SWT.PUSH);
		twitterMenuItem.setText("Share on Twitter");
		
		
		twitterMenuItem.addSelectionListener(new SelectionListener() 
		{
			
			public void widgetSelected(SelectionEvent e) 
			{
				if(!TwitterConnection.isConnected())
				{
					TimedMessageBox box = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
					box.setMessage("You must first connect to Twitter in Settings.");
					box.open();
					return;
				}
				
				String postStatus = TwitterConnection.createShareMessage(station,songs[currentIndex].getArtist());

				ConfirmBox box = new ConfirmBox(shell, SWT.NONE);
		        box.setText("Post Twitter Status");
		        box.setMessage("Do you want to post the status \""+postStatus+"\" on Twitter?");
		       	        
		        boolean result = box.open();
		        
		        if(result)
		        {
		        	TwitterConnection.shareSation(station,songs[currentIndex].getArtist());
		        }
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				
			}
		});
	}
	
	/**
	 * Thread of the progress loop for the current player; a new one replaces it on each STARTED.
	 */
	private Thread trackingThread;
	
	/**
	 * Set by deallocatePlayers and cleared on STARTED; advance checks it between steps so a refill
	 * in progress stops after a reset.
	 */
	boolean cancelled = false;
	private boolean started = false;
    Label smallArtLabel;
    private Label songDetailLabel;
    
    private int margin = 10;

	/**
	 * Example: from slot 2, currentIndex becomes 0, nextIndex 1 and slot 2 is refilled; from slot
	 * 0 they become 1 and 2; from slot 1 they become 2 and 0. The slot left receives the song that
	 * plays two skips later.
	 */
	private void advance()
	{
		// A skip still under way ignores further ones until its player reports STARTED.
		if(skipDisabled)
		{
			return;
		}
		skipDisabled = true;
		// The loader thread of the slot being left is interrupted and replaced by this skip's
		// thread in the same slot.
		if(threads[currentIndex] != null)
		{
			threads[currentIndex].interrupt();
		}
			
		threads[currentIndex] = new Thread()
		{
			public void run()
			{
				System.err.println("RUN PLAYER 4");
				
				try
				{					
					loadIndex = currentIndex;
					
					stopCurrentPlayer();
					// Deallocate releases the player's resources while the object stays in its
					// slot until the refill replaces it.
					players[currentIndex].deallocate();
					
					// Move the current and next index forward
					if(currentIndex == lastIndex)
					{
						currentIndex = 0;
						nextIndex = 1;
					}
					else
					{
						currentIndex++;
						
						if(currentIndex==lastIndex)
						{
							nextIndex = 0;
						}
						else
						{
							nextIndex = currentIndex+1;
						}
					}
					
					if(cancelled)
					{
						return;
					}
					// Artwork for the new slot is posted before its player starts.
					updateAlbumArtwork();

					// Each player has its own control, so the stored level and mute state are
					// applied again.
					volumeControl = (VolumeControl) players[currentIndex].getControl("VolumeControl");
					volumeControl.setLevel(getVolumeLevel());
					volumeControl.setMute(muted);
					players[currentIndex].start();
					
					songs[currentIndex].setStationId(station.getStationId());

					UIController.logGoogleAnalytics("Play", "Song", songs[currentIndex].getTitle());
					
					UIController.addSong(songs[currentIndex]);

				} catch (Exception e)
				{
					e.printStackTrace();
					// A failed hand-over may start no player, so no STARTED would allow the
					// next skip.
					skipDisabled = false;
				}
	
				
				// The refill runs even when the hand-over above failed, with the same cancellation
				// checks between each step.
				try
				{
					if(cancelled)
					{
						return;
					}
					songs[loadIndex] = dao.getNextSong(station, false);
					if(cancelled)
					{
						return;
					}
					// Artwork loads on its own thread, so the slot's image may arrive after its
					// player is ready.
					loadArtwork(loadIndex);
					if(cancelled)
					{
						return;
					}
					players[loadIndex] = Manager.createPlayer(songs[loadIndex].getUrl());
					if(cancelled)
					{
						return;
					}
					players[loadIndex].realize();
					if(cancelled)
					{
						return;
					}
					players[loadIndex].addPlayerListener(SoundtrckrPlayerMP4.this);
					if(cancelled)
					{
						return;
					}
					players[loadIndex].prefetch();
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}
				
				
			}
		};
		threads[currentIndex].start();
	}

	/**
	 * An empty slot does nothing, and errors from stop are ignored.
	 */
	public void stopCurrentPlayer()
	{
		try
		{
			if(players[currentIndex]!=null)
			{
				players[currentIndex].stop(); 
			}
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Clearing tracking ends the progress loop and setting cancelled stops pending refills before
	 * the players are closed.
	 */
	public void deallocatePlayers()
	{
		tracking = false;
		cancelled = true;
		
		stopCurrentPlayer();
		if(trackingThread != null)
		{
			trackingThread.interrupt();
		}
		// Only slots that already hold a player have it closed and their thread interrupted.
		for (int i = 0; i < players.length; i++)
		{
			if(players[i] != null)
			{
				try
				{
					players[i].close();
					threads[i].interrupt();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		if(currentPlayer != null)
		{
			try
			{
				// The player the tracking code last used may have left its slot already.
				currentPlayer.close();
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Starts two threads. The first posts new name, station and owner image labels on each call,
	 * showing the user's own name for a new station and setting the user as owner when none is
	 * set. The second downloads the owner's image when a URL is present and lays it over the
	 * placeholder.
	 */
	public void updateStationDetail()
	{
		new Thread()
		{
			public void run()
			{
				
				try{
					UIController.executeInUIThread(new Runnable()
					{
						public void run()
						{
							try
							{
								if(missingPersonImage == null)
								{
									missingPersonImage = getImage("missing_person.png");
									ImageData data = missingPersonImage.getImageData().scaledTo(40,40);
									missingPersonImage = new Image(shell.getDisplay(),data);
								}
								
								Label nameLabel = new Label(shell,SWT.LEFT);
								if(station.isNewStation())
								{
									nameLabel.setText(UIController.getUser().getName());
									
								}
								else
								{
									nameLabel.setText(station.getOwnerName());
								}
								
								nameLabel.setForeground(white);
								nameLabel.setBackground(new Color(shell.getDisplay(),0,67,125));
								nameLabel.setFont(getFont(4));
								nameLabel.setBounds(210,45,100,20);
								
								Label stationLabel = new Label(shell,SWT.LEFT);
								stationLabel.setText(station.getName());
								stationLabel.setBackground(new Color(shell.getDisplay(),43,110,172));
								stationLabel.setForeground(white);
								stationLabel.setFont(getFont(7));
								stationLabel.setBounds(155,0,200,33);
								
								ownerLabel = new Label(shell,SWT.CENTER);
								if(station.getOwner() == null)
								{
									station.setOwner(UIController.getUser());
								}
								if(station.getOwner().getImageData() != null)
								{
									ImageData imageData = station.getOwner().getImageData();
									
									ownerLabel.setImage(new Image(shell.getDisplay(), imageData.scaledTo(40, 40)));
								}
								else
								{
									missingPersonImage = getImage("missing_person.png");
									ImageData data = missingPersonImage.getImageData().scaledTo(40,40);
									missingPersonImage = new Image(shell.getDisplay(),data);
									ownerLabel.setImage(missingPersonImage);
								}
							
								ownerLabel.setBounds(160,45,40,40);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
						}
					});
				
				}catch (Exception e)
				{
					e.printStackTrace();	
				}
			}
		}.start();
		new Thread()
		{
			public void run()
			{
				try {
					// Without an image URL the placeholder from the first thread stays.
					if(station.getOwner().getOwnerImageURL() == null)
					{
						return;
					}
					
					final ImageData data;
					
					if(station.getOwner().getImageData() == null)
					{
						// The scaled image data is cached on the owner, so later calls skip the
						// download.
						data = getImageData(station.getOwner().getOwnerImageURL()).scaledTo(40, 40);
						station.getOwner().setImageData(data);
					}
					else
					{
						data = station.getOwner().getImageData().scaledTo(40, 40);
					}
					
					UIController.executeInUIThread(new Runnable()
					{
						public void run()
						{
							try
							{
								System.err.println("RUN PLAYER 8");
							
								Image art = 	new Image(shell.getDisplay(), data);
								
								Label ownerImageLabel = new Label(shell,SWT.CENTER);
								ownerImageLabel.setImage(art);
								ownerImageLabel.setBounds(160,45,40,40);
								// Moving the label to the top makes it cover the placeholder label
								// at the same bounds.
								ownerImageLabel.moveAbove(null);
								
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
						
							
						}
					});
				}catch (Exception e)
				{
					e.printStackTrace();	
				}
			}
			
		}.start();
		
		
		
}
		
	/**
	 * Posts a UI update that shows the current slot's artwork and song text and the next slot's
	 * artwork at 105 pixels; an exception, such as artwork not loaded yet, is printed and the rest
	 * of the update is skipped.
	 */
	public void updateAlbumArtwork()
	{
			
		new Thread() 
		{
			public void run()
			{
				System.err.println("RUN PLAYER 9");
				try{
					UIController.executeInUIThread(new Runnable()
					{
						public void run()
						{
							try
							{
								albumArtLabel.setImage(artworks[currentIndex]);
								songInfoLabel.setAlignment(SWT.LEFT);
								songInfoLabel.setText(songs[currentIndex].getArtist()+'\n'+songs[currentIndex].getTitle());
	            
								// The old small image is kept so it can be freed after it is
								// replaced.
								Image small = smallArtLabel.getImage();
								smallArtLabel.setImage(new Image(shell.getDisplay(), artworks[nextIndex].getImageData().scaledTo(105, 105)));
								if(songs[nextIndex] != null)
								{
									loadingLabel.setText(songs[nextIndex].getArtist());
								}
								// The image it replaced is freed, unless it is a pool artwork.
								if(small != artworks[currentIndex] && small != artworks[nextIndex])
								{
									small.dispose();
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
						}
					});
				
				}catch (Exception e)
				{
					e.printStackTrace();	
				}
			}
		}.start();
	}

	/**
	 * Downloads the artwork of slot i off the UI thread, then builds a 220 pixel image for that
	 * slot on the UI thread.
	 */
	protected final void loadArtwork(final int i)
	{
	
		new Thread()
		{		
			
			public void run()
			{
				try {
					final ImageData data = getImageData(songs[i].getArtworkUrl());
					UIController.executeInUIThread(new Runnable()
					{
						public void run()
						{
							
							try
							{
								// Artwork images are created on the UI thread because SWT images
								// need the display. The download itself runs on a background
								// thread. The refilled slot's earlier artwork is no longer shown,
								// so it is freed.
								if(artworks[i] != null)
								{
									artworks[i].dispose();
								}
								artworks[i] = new Image(shell.getDisplay(), data.scaledTo(220, 220));
								
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
							
						}
					});
				}catch (Exception e)
				{
					e.printStackTrace();	
				}
			}
			
		}.start();
		
	}
	
	/**
	 * Downloads artwork for slot i and stores it, showing it large when i is the playing slot or
	 * small with its artist when i equals currentIndex plus one.
	 */
	protected final void updateSongDisplay(final int i)
	{
		new Thread()
		{		
			
			public void run()
			{
				try {
					final ImageData data = getImageData(songs[i].getArtworkUrl());
					UIController.executeInUIThread(new Runnable()
					{
						public void run()
						{
							
							try
							{
								artworks[i] = new Image(shell.getDisplay(), data.scaledTo(220, 220));
								
							
								if(i == currentIndex)
								{
									albumArtLabel.setImage(artworks[i]);
				            
									songInfoLabel.setText(songs[i].getArtist()+'\n'+songs[i].getTitle());
								}
								else if( i == currentIndex+1)
								{
									smallArtLabel.setImage(artworks[i]);
									
									loadingLabel.setText(songs[i].getArtist());
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							
							
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();	
				}
			}
		}.start();
	}

	// keeps track of the currentPlayer
	Player currentPlayer;
	boolean tracking;
	/**
	 * Duration of currentPlayer in microseconds, read on STARTED.
	 */
	long duration;
	
	/**
	 * Takes microseconds, the unit of MMAPI media time. Example: 185,000,000 gives 185 seconds,
	 * shown as 03:05; minutes wrap at 60, so 3,700 seconds shows 01:40.
	 */
	protected static String formatTime(long time)
	{
		int secs = (int)(time / 1000000L);
		int seconds = secs % 60;
		int minutes = (secs / 60) % 60;
		StringBuffer buffer = new StringBuffer();
		if (minutes < 10)
			buffer.append("0");
		buffer.append(minutes);
		buffer.append(":");
		if (seconds < 10)
			buffer.append("0");
		buffer.append(seconds);
		return buffer.toString();
	}
	
	/**
	 * Example: a 200 second song at 75 seconds gives -02:05.
	 */
	protected final String formatRemaining(long mediaTime, long duration)
	{
		return "-" + formatTime(duration - mediaTime);
	}

	/**
	 * Runs at minimum priority so progress updates yield to playback and loading; playerUpdate
	 * overrides run with the real loop.
	 */
	class TrackingThread extends Thread
	{
		public TrackingThread()
		{
			setPriority(Thread.MIN_PRIORITY);
		}
		
		public void run()
		{
		}
	}

	public int getVolumeLevel()
	{
		return volumeLevel;
	}
	
	/**
	 * Called by each player on its event thread. STARTED switches tracking to the player in the
	 * current slot and re-enables skipping, while END_OF_MEDIA skips to the next slot.
	 */
	public void playerUpdate(Player player, String event, Object eventData)
	{
		if(event.equals(PlayerListener.STARTED))
		{
			started = true;
			cancelled = false;
			
			UIController.executeInUIThread(new Runnable()
			{
				public void run()
				{
					if(tip != null)
					{
						tip.setVisible(false);
					}
				}
			});
			
			// The 1100 ms wait is longer than the loop's 1000 ms pause, so the old loop checks the
			// flag at least once while it is false before the new loop sets it true.
			tracking = false;
			try {
				Thread.sleep(1100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			if(trackingThread!=null)
			{
				trackingThread.interrupt();
			}
			// The player before this one has left its slot and its tracking has ended, so it is
			// closed.
			if(currentPlayer != null && currentPlayer != players[currentIndex])
			{
				currentPlayer.close();
			}
			// Takes the player from the current slot, not the player passed to this callback.
			currentPlayer = players[currentIndex];
			duration = currentPlayer.getDuration();

			UIController.executeInUIThread(new Runnable()
			{
				public void run()
				{
					try
					{
						if(shell.isDisposed())
						{
							return;
						}
						progressBar.setMinimum(0);
						// Example: a duration of 240,000,000 microseconds sets the maximum to 240.
						progressBar.setMaximum((int) (duration / 1000000L));
						progressBar.setSelection(0);
						elapsedLabel.setText("00:00");
						remainingLabel.setText(formatRemaining(0, duration));
					} catch (Exception e)
					{
					}

				}
			});
			
			trackingThread = new TrackingThread()
			{

				public void run()
				{
					tracking = true;
					// Ends when tracking is cleared, media time reaches the duration or the shell
					// is disposed; an interrupt during the pause is printed and the condition is
					// checked again.
					while (tracking && duration > currentPlayer.getMediaTime() && !shell.isDisposed())
					{
						UIController.executeInUIThread(new Runnable()
						{
							public void run()
							{
								try
								{
									long mediaTime = currentPlayer.getMediaTime();
									progressBar.setSelection((int) (mediaTime / 1000000L));
									elapsedLabel.setText(formatTime(mediaTime));
									remainingLabel.setText(formatRemaining(mediaTime, duration));
								} catch (Exception e)
								{
								}

							}
						});
						try
						{
							Thread.sleep(1000);

					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}};
			
			trackingThread.start();
			// Skipping is re-enabled only after the new tracking loop has started.
			skipDisabled = false;	
		}
		if(event.equals(PlayerListener.END_OF_MEDIA))
		{
			// Songs that end take the same path as a skip.
			advance();
		}
		if (event.equalsIgnoreCase("com.nokia.external.volume.Event"))
        {
        }
		if (event.equals(PlayerListener.VOLUME_CHANGED))
        { 
        }
	}
	
	private void startCurrentPlayer()
	{
		// A paused player resumes from its media time; an empty slot does nothing.
		if(currentIndex<0)
		{
			return;
		}
		try
		{
			if(players[currentIndex]!=null)
			{
				players[currentIndex].start();
			}
		} catch (Exception e)
		{
		}
	}
	
	public void showStationDetail()
	{
		if(station != null)
		{
			UIController.showStationDetail(this.station);
		}
	}

	public Station getStation()
	{
		return station;
	}

	public int getPoolSize()
	{
		return poolSize;
	}

	
}
