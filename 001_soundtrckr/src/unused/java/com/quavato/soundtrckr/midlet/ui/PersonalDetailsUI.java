/*
 * Shows a person's profile screen: a header with a back button, the person's picture and name, and
 * then a list of up to fifteen of their stations. Anyone other than the logged-in user also gets
 * recent artists and a follow toggle. setPerson must be called before doLayout, because the layout
 * reads person throughout. Slow work (the picture, the recent artists, and the station list with
 * its images) runs on separate threads, and each result is applied to the widgets through
 * UIController.executeInUIThread. Choosing a station opens the player for it, logs the play and
 * closes this screen.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.StringUtil;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

public class PersonalDetailsUI extends SoundtrckrAbstractUI implements SelectionListener {

	/** UI elements */
	protected ListBox stationList;
	protected ImageButton backButton;
	protected Label recentLabel;
	protected ImageButton followButton;
	/**
	 * Filled by the loader thread in doLayout; the selection handlers index it by list focus.
	 */
	protected Station [] stations;
	/**
	 * Has one slot per shown station, at most 15. A slot stays null until its UI task runs, and
	 * the whole array is set again as the list's data model each time.
	 */
	protected ListBoxItem [] stationItems;
	protected User person;
	/**
	 * Toggle state for the follow button, seeded from person.isFollowing().
	 */
	protected boolean following = false;
	Label pictureLabel;
	/**
	 * Written by the picture thread and read by the UI-thread task it posts.
	 */
	ImageData pictureData;
	
	/**
	 * Constructor
	 * @param newAppMaster
	 */
	public PersonalDetailsUI(SoundtrckrMidlet newAppMaster) {
		super(newAppMaster);
		UIController.isS60();
	}

	/**
	 * @param person
	 */
	public void setPerson(User person) {
		this.person = person;
	}
	
	public void doLayout() {
		/** Preload the small album art placeholder */
		loadImage("missing_album_art_sm.png");

		/** UI label used to display header graphic image */
		Label headerLabel = new Label(shell,SWT.CENTER);
		headerLabel.setImage(loadImage("Person-header.png"));
		// The header is 234 wide and the back button starts at x=233, so the two meet with one
		// pixel of overlap.
		headerLabel.setBounds(0, 0, 234, 70);

		/* if backButton is pressed jump back*/
		backButton=new ImageButton(shell,"Back-people-INACTIVE.png","Back-people-DEPRESSED.png");
		backButton.setBounds(233, 0, 114, 70);
		backButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println(" Button Double");	
			}
			public void mouseDown(MouseEvent arg0) {
				backButton.setPressed(true);	
			}
			public void mouseUp(MouseEvent arg0) {
				backButton.setPressed(false);
				// Reopens the previous screen before closing this one.
				lastUI.open();
				close();
			}
		});
		
		 addHeaderEnd();
		 
		/** UI label displays the picture of the person */
		final PersonalDetailsUI t = this;
		pictureLabel = new Label(t.shell,SWT.CENTER);
		// The placeholder is scaled to the same 130x130 box as the downloaded picture, so the
		// label looks the same size when the picture replaces it.
		Image i = new Image(t.shell.getDisplay(), t.loadImage("missing_person.png").getImageData().scaledTo(130, 130));
		pictureLabel.setImage(i);
		Thread g = new Thread() {
			public void run() {
				// Without an image URL the placeholder stays.
				if(person.getOwnerImageURL() == null) return;
				pictureData = getImageData(person.getOwnerImageURL()).scaledTo(130, 130);
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						try {
							Image image = new Image(shell.getDisplay(), pictureData);
							pictureLabel.setImage(image);
						} catch(Exception ex) {
							// If building an image from the downloaded data fails, the placeholder
							// is shown again.
							pictureLabel.setImage(loadImage("missing_person.png"));
						}
					}
				});
			}

		};
		g.start();
		
		pictureLabel.setBounds(15, 83, 130, 130);

		// Name of the person
		Label userLabel = new Label(t.shell,SWT.LEFT);
		userLabel.setText(t.person.getName());
		userLabel.setBackground(t.black);
		userLabel.setForeground(t.white);
		userLabel.setFont(t.getFont(8));
		userLabel.setBounds(155, 83, 200, 28);
	


		// This is a reference comparison: the recent-artists label and the follow button appear
		// only when person is not the same object as the current user.
		if(t.person != UIController.getUser()) {
			recentLabel = new Label(t.shell,SWT.LEFT | SWT.WRAP);

			/* Display the recent artists; without stored ones, fetch the last three artists of the current station */
			if(t.person.getRecentArtists() == null) {
				Thread a = new Thread() {
					public void run() {
						// check we have a station
						Station station  = UIController.getCurrentStation();
						// With no current station, or with a null artist result, nothing is
						// fetched or set and the label stays empty.
						if(station==null) return;
						final String recentArtists = UIController.getSoundtrckrDAO().getRrecentStationArtists(station.getStationId(), 3); 
						if(recentArtists==null) return;
						UIController.executeInUIThread(new Runnable() {
							public void run() {
								recentLabel.setText(recentArtists);
							}
						});						
					}
				};
				a.start();
			}
			else recentLabel.setText("Recent Stations:" + t.person.getRecentArtists());
			
			recentLabel.setBackground(t.black);
			recentLabel.setForeground(t.white);
			recentLabel.setFont(t.getFont(4));
			recentLabel.setBounds(155, 108, 200, 60);

			/* if followButton is pressed add user to friends list*/
			following = t.person.isFollowing();

			/** button used to follow a user */
			followButton =new ImageButton(t.shell,"Follow-INACTIVE.png","Unfollow-INACTIVE.png");
			// Pressed shows the Unfollow image and unpressed shows Follow, so the button mirrors
			// the following flag.
			followButton.setPressed(following);
			followButton.setBounds(155, 178, 180, 35);
			followButton.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent arg0) {
				}
				public void mouseDown(MouseEvent arg0) {
					// Mouse down flips the flag and mouse up acts on the new value, so one tap
					// moves from following to not following or back.
					if (following == true) {
						following = false;
					} else { 
						following = true;
					}
				}		
				public void mouseUp(MouseEvent arg0) {
					
					if (following == true) { // follow this person!
						follow();
						followButton.setPressed(true);
					} else { // unfollow
						// Unfollow runs on its own thread so the network call does not stall the
						// UI; the local following flag in person is cleared, as follow sets it.
						Thread h = new Thread() {
							public void run() {
								UIController.getSoundtrckrDAO().deleteFriend(person);
							}
						};
						h.start();
						person.setFollowing(false);
						followButton.setPressed(false);
					}
				}
			});
		}
	
		Label headerListLabel = new Label(t.shell,SWT.LEFT);
		headerListLabel.setText("Stations");
		headerListLabel.setBackground(t.black);
		headerListLabel.setForeground(t.white);
		headerListLabel.setFont(t.getFont(8));
		headerListLabel.setBounds(5, 230, 150, 25);


		/** SWT ListBox UI component used to hold each of the station played by the person */
		t.stationList = new ListBox(t.shell,SWT.SINGLE | SWT.V_SCROLL, 34);
		t.stationList.setBackground(t.black);
		t.stationList.setBounds(0, 255, 360, 569);
		t.stationList.addSelectionListener(this);
		
		/** Populate the station list on a separate thread. */
		Thread f = new Thread() {
			public void run() {
				try {
					stations = loadStations();
					if(stations==null) return;
					int size = stations.length;
					// Caps the display at 15 stations; for example, 20 loaded stations give 15
					// items, and stations past index 14 are never listed.
					if(size > 15)
						size = 15;
					stationItems = new ListBoxItem[size];
					for(int j=0;j<size;j++) {
						// A final copy of the loop index for the Runnable, which runs later on the
						// UI thread.
						final int i = j;
						final User user = person;
						// Every loaded station is given the person shown as owner.
						stations[i].setOwner(user);

						// Images are fetched here on the worker thread, one station at a time, so
						// items fill in order as each download finishes.
						final ImageData imageData = getImageData(stations[i].getStationImageURL());
						if(i==0) stations[i].setOwner(user);
						final PersonalDetailsUI t = PersonalDetailsUI.this;


						UIController.executeInUIThread(new Runnable() {

							// Creates the icon on the UI thread, keeps the image data on the
							// station, and sets the data model again so the list shows every item
							// filled so far.
							public void run() {
								ListBoxItem item = new ListBoxItem();
								Image icon = new Image(t.shell.getDisplay(),imageData);
								stations[i].setStationImageData(imageData);
								item.setHeadingIcons(new Image[]{icon});
								item.setHeadingText(stations[i].getName());
								item.setDetailText("Played: " + StringUtil.getElapsedTimeInHours(stations[i].getLastPlayedTs()));
								item.setDetailIcons(null);
								stationItems[i] = item;
								stationList.setDataModel(stationItems);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure in loading, the tip is hidden.
					tip.setVisible(false);
				}
			}
			
		};
		f.start();

	}

	/**
	 * Registers the person as a friend through UIController, then marks them followed locally; it
	 * is called from the follow button's mouseUp.
	 */
	protected final void follow() {
		UIController.addFriend(person);
		person.setFollowing(true);
	}
	
	
	/** Loads stations of the given user */
	protected final Station [] loadStations() {
		SoundtrckrDAO d = UIController.getSoundtrckrDAO();
		Vector v;
		// Friend instances get their stations through getFriendsStations and other users through
		// getStations. A null vector returns null, which the loader thread treats as nothing to
		// show.
		if (person instanceof Friend) {
			v = d.getFriendsStations(person);
		} else {
			v = d.getStations(person);
		}
		if(v == null)
			return null;
		Station [] loadedStations = new Station[v.size()];
		v.copyInto(loadedStations);   
		return loadedStations;
	}

	/**
	 * Loads the audio player screen
	 */
	public void widgetSelected(SelectionEvent arg0) {
		// The focus index maps straight into stations because list items are built in station
		// order. The player is opened and the play is logged before this screen closes.
		Station ans = stations[stationList.getFocusIndex()];
		UIController.getPlayer(ans);
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "FriendsMusic", ans.getName());
		close();
	}
	
	/**
	 * Loads the audio player screen
	 */
	public void widgetDefaultSelected(SelectionEvent arg0) {
		// Default selection, such as a double tap, takes the same path as widgetSelected.
		Station ans = stations[stationList.getFocusIndex()];
		UIController.getPlayer(ans);
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "FriendsMusic", ans.getName());
		close();
	}
}
