/*
 * Plays songs from the user's first station through three media players, loading each one on its
 * own thread and chaining playback from one to the next. The constructor runs startApp, which
 * fetches the station and starts one loader per slot. Each loader creates, realizes and prefetches
 * its player, registers this object as listener, and starts slot 0 at once. When a player reports
 * end of media, playerUpdate moves the shared currentIndex on, wrapping at three, and starts that
 * slot. The songs and players arrays are indexed by the same slot and written from the loader
 * threads.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.UIController;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class TestPlayer implements PlayerListener {
  

	Song[] songs = new Song[3];
	
	/**
	 * Slot whose player is started next; only playerUpdate changes it.
	 */
	private int currentIndex = 0;
	
    public TestPlayer() {
        startApp();
    }
    
    public void startApp()
    {
        try
        {
        	Vector vStations = UIController.getSoundtrckrDAO().getStations(UIController.getUser());
        	Station s = (Station)vStations.elements().nextElement();

    		UIController.getSoundtrckrDAO().getNextSong(s, true);
        	
        	for (int i = 0; i < songs.length; i++)
        	{
            	initializePlayback(i, s);
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
    }
    /**
     * Its length sets where playerUpdate wraps back to slot 0.
     */
    private Player[] players = new Player[3];
    
    public void playSongStream(Song song)
    {
    	// Slots get ranges 0–100000, 100000–200000 and 200000–300000, each starting where the
    	// previous one ended.
    	int start = 0;
    	int end = 100000;
    	
    	for (int j = 0; j < 3; j++)
    	{
        	initializeSongPlayback( j, start, end, song);
        	start = end;
        	end = end + 100000;
    	}
    	
    	
    }

	public void initializeSongPlayback( final int index, final int start, final int end, final Song song) {
		new Thread() {
            public void run() {
		try {

			System.out.println("Downloading "+song.getTitle());
			System.out.println("URL IS "+song.getUrl());
			
			// Loads the song into a new Player at this index, closing the one it replaces; start
			// and end are not applied.
			if (players[index] != null)
			{
				players[index].close();
			}
			players[index] = Manager.createPlayer(song.getUrl());

			players[index].realize();

			players[index].addPlayerListener(TestPlayer.this);

			players[index].prefetch();
			
			if (index == 0)
			{
				players[0].start();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
            }
		}.start();
	}
	
	
	public void initializePlayback(final int i, final Station s) {
		new Thread() {
            public void run() {
		try {
			// The flag is true only for slot 0, as in the call startApp makes before this loop.
			songs[i] = UIController.getSoundtrckrDAO().getNextSong(s, i==0);

			System.out.println("Downloading "+songs[i].getTitle());
			System.out.println("URL IS "+songs[i].getUrl());
			
			players[i] = Manager.createPlayer(songs[i].getUrl());

			players[i].realize();

			players[i].addPlayerListener(TestPlayer.this);

			players[i].prefetch();
			
			// Later slots stay prefetched until playerUpdate starts them in turn.
			if (i == 0)
			{
				players[0].start();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
            }
		}.start();
	}

	public void pauseApp() {
		
	}

	public void destroyApp(boolean unconditional) {
		
	}

	public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
        	// advance to the next player, wrapping back to the first one
        	if (currentIndex == players.length - 1)
        	{
        		currentIndex = 0;
        	}
        	else
        	{
        		currentIndex++;
        	}

    		try {
				// The end event of any player advances the index, whichever player sent it; after
				// slot 2 ends, slot 0 is started again.
				players[currentIndex].start();
			} catch (MediaException e) {
				e.printStackTrace();
			}

        }
	}
}
