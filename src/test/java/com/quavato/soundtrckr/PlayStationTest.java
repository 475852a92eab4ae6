package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.junit.Test;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SPlayer;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrPlayer;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrPlayerMP4;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrS60Player;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrS60PlayerMP4;
import com.quavato.soundtrckr.midlet.ui.UIController;

/**
 * Job 6: each of the four players UIController.createPlayer picks from (by the JAD's Platform and mp3) plays a
 * station from the DAO as UIController.getPlayer starts it: progress, album art, owner image, labels, pause and
 * play, volume, skip, and the next song at the end of one.
 */
public class PlayStationTest {
	@Test
	public void eachPlayerPlaysAStation() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		Object before = App.field("player");
		try {
			Class[] players = { SoundtrckrPlayer.class, SoundtrckrPlayerMP4.class, SoundtrckrS60Player.class,
					SoundtrckrS60PlayerMP4.class };
			for (int i = 0; i < players.length; i++)
				play((SPlayer) players[i].getConstructor(SoundtrckrMidlet.class).newInstance(UIController.getMidlet()));
		} finally {
			UIController.setPlayer((SPlayer) before);
		}
	}

	private void play(final SPlayer p) throws Exception {
		final Station station = (Station) UIController.getSoundtrckrDAO().getStations(UIController.getUser()).elementAt(0);
		final User owner = UIController.getUser();
		station.setOwner(owner); // as MyStationsUI does
		owner.setImageData(null); // so each player downloads the owner image
		App.ui(() -> {
			p.initialize();
			p.setStation(station);
		});
		Player first = App.playing(p, null);
		App.uiWaitFor(() -> ((ProgressBar) App.field(p, "progressBar")).getSelection() > 0, 20000);
		App.uiWaitFor(() -> top(p, new Rectangle(15, 120, 220, 220)).getImage().getBounds().width == 220, 20000);
		App.uiWaitFor(() -> {
			ImageData shown = top(p, new Rectangle(160, 45, 40, 40)).getImage().getImageData();
			ImageData own = owner.getImageData();
			return shown.palette.getRGB(shown.getPixel(8, 30)).equals(own.palette.getRGB(own.getPixel(8, 30)));
		}, 20000);
		App.uiWaitFor(() -> label(p, station.getName()) && label(p, station.getOwnerName()), 20000);

		App.tap(p, "playPauseButton");
		App.waitFor(() -> first.getState() != Player.STARTED, 5000);
		App.tap(p, "playPauseButton");
		App.waitFor(() -> first.getState() == Player.STARTED, 5000);

		App.ui(() -> {
			Slider volume = (Slider) App.field(p, "volumeSlider");
			volume.setSelection(70);
			volume.notifyListeners(SWT.Selection, new Event());
		});
		assertEquals(70, ((VolumeControl) App.field(p, "volumeControl")).getLevel());

		App.tap(p, "skipButton");
		Player second = App.playing(p, first);
		second.setMediaTime(second.getDuration() - 300000);
		final Player third = App.playing(p, second);

		App.waitFor(() -> App.field(p, "currentPlayer") == third, 5000); // its STARTED handled
		p.deallocatePlayers();
		App.ui(() -> ((SoundtrckrAbstractUI) p).close());
	}

	/** The topmost label of the player's shell with these bounds. */
	private static Label top(SPlayer p, Rectangle bounds) {
		Control[] children = ((Shell) App.field(p, "shell")).getChildren();
		for (int i = 0; i < children.length; i++)
			if (children[i] instanceof Label && children[i].getBounds().equals(bounds))
				return (Label) children[i];
		return null;
	}

	private static boolean label(SPlayer p, String text) {
		Control[] children = ((Shell) App.field(p, "shell")).getChildren();
		for (int i = 0; i < children.length; i++)
			if (children[i] instanceof Label && text.equals(((Label) children[i]).getText()))
				return true;
		return false;
	}
}
