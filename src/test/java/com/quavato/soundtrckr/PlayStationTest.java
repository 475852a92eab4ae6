package com.quavato.soundtrckr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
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
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

/**
 * Each of the four players UIController.createPlayer picks from (by the JAD's Platform and mp3) plays a
 * station from the DAO as UIController.getPlayer starts it: progress, album art, owner image, labels, pause and
 * play, volume, skip, and the next song at the end of one; mute holds for the next song and the next station, a
 * second skip tap while the first is under way is ignored, and players and artwork left behind are released.
 */
public class PlayStationTest {
	@Test
	public void eachPlayerPlaysAStation() throws Exception {
		App.loginAs("alice@example.com", "alice123");
		// The app's own player is put back in finally, so later tests find it even if one player
		// fails.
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
		// Without this a cached image would satisfy the pixel check below without any download.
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
			// getPixel returns a palette index, so pixels are compared by RGB; images with
			// different palettes still match.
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

		App.tap(mute(p).getImageButton());
		// Taken before skipping, so the new index and the disposed artwork can be checked against
		// it.
		final int left = index(p);
		final Image art = ((Image[]) App.field(p, "artworks"))[left];
		App.tap(p, "skipButton");
		App.tap(p, "skipButton"); // while the first skip is under way
		Player second = App.playing(p, first);
		// One step, wrapping: with 3 players, index 2 goes to 0.
		assertEquals((left + 1) % ((Player[]) App.field(p, "players")).length, index(p)); // one skip, not two
		assertTrue(muted(second));
		App.waitFor(() -> first.getState() == Player.CLOSED, 5000);
		// The vacated artwork slot is filled with a new image and the old one disposed.
		App.waitFor(() -> ((Image[]) App.field(p, "artworks"))[left] != art, 20000); // the slot left is refilled
		assertTrue(art.isDisposed());
		final Image[] preview = new Image[1];
		// The preview shown now must be disposed once the next song takes over.
		App.ui(() -> preview[0] = top(p, new Rectangle(235, 175, 105, 105)).getImage());
		// 300000 µs is 0.3 s before the end, so the third song starts through the end-of-song
		// path.
		second.setMediaTime(second.getDuration() - 300000);
		final Player third = App.playing(p, second);
		App.waitFor(() -> preview[0].isDisposed(), 20000);

		App.waitFor(() -> App.field(p, "currentPlayer") == third, 5000); // its STARTED handled
		User bob = new User();
		bob.setId(FriendsShareTest.BOB);
		final Station other = (Station) UIController.getSoundtrckrDAO().getStations(bob).elementAt(0);
		other.setOwner(bob);
		App.ui(() -> {
			p.initialize(); // as UIController.getPlayer does
			p.setStation(other);
		});
		final Player next = App.playing(p, null);
		assertTrue(muted(next));
		// The mute button stays pressed across the station change.
		assertTrue(((Boolean) App.field(mute(p), "isPressed")).booleanValue());
		// Every player must be prefetched before deallocating, so the check covers players that
		// had loaded media.
		App.waitFor(() -> {
			Player[] players = (Player[]) App.field(p, "players");
			for (int i = 0; i < players.length; i++)
				if (players[i] == null || players[i].getState() < Player.PREFETCHED)
					return false;
			return true;
		}, 20000);
		App.waitFor(() -> App.field(p, "currentPlayer") == next, 5000);
		// Every player must end CLOSED, whatever state it was in.
		p.deallocatePlayers();
		Player[] players = (Player[]) App.field(p, "players");
		for (int i = 0; i < players.length; i++)
			assertEquals(Player.CLOSED, players[i].getState());
		App.ui(() -> ((SoundtrckrAbstractUI) p).close());
	}

	private static int index(SPlayer p) {
		return ((Integer) App.field(p, "currentIndex")).intValue();
	}

	private static boolean muted(Player player) {
		return ((VolumeControl) player.getControl("VolumeControl")).isMuted();
	}

	/** The mute button (named volumeButton in two players, muteButton in the other two). */
	private static ImageButton mute(SPlayer p) {
		try {
			return (ImageButton) App.field(p, "volumeButton");
		} catch (RuntimeException e) {
			return (ImageButton) App.field(p, "muteButton");
		}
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
