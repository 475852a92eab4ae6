/*
 * Shows one person's profile: a header with a back button, the person's picture and name, and,
 * unless it is the signed-in user's own profile, a recent-artists line and a follow toggle, above
 * a list of that person's stations. doLayout builds the widgets and starts createNewList, which
 * fetches stations and images on a background thread and hands each finished row to the UI thread
 * through UIController.executeInUIThread. setPerson must be called before layout, because the
 * name, image URL and stations are read from that User. Picking a row opens the player for that
 * station, logs the play and closes the screen.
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

	/**
	 * Listens to its own station list, so a tap or a default selection plays the chosen station.
	 */
	public class PersonalDetailsUI extends SoundtrckrAbstractUI implements SelectionListener {
	
	protected Label recent;
	protected ImageButton back, chat, follow;
	protected ListBox list;
	
	protected Station[] stations;
	protected User user;
	
	protected ListBoxItem[] model;
	
	/**
	 * Row cap used by createList; S60 devices get 10 instead of 15, so 20 stations show as 10 rows
	 * there.
	 */
	protected int maximum = 15;
	Image missing;
	public PersonalDetailsUI(SoundtrckrMidlet s) {
		super(s);
		
		if(UIController.isS60())
			maximum = 10;
	}
	
	/**
	 * State of the follow toggle; mouseDown flips it and mouseUp acts on the new value.
	 */
	protected boolean followed = false;
	
	public void setPerson(User u) {
		user = u;
	}

	@Override
	public void doLayout() {
		// Placeholder row icon that createList shows until a station image arrives.
		missing = getImage("missing_album_art_sm.png");
		
		Label search = new Label(shell, SWT.CENTER);
		search.setImage(getImage("Person-header.png"));
		search.setBounds(0, 0, 234, 70);
		
		
		back = new ImageButton(shell, "Back-people-INACTIVE.png", "Back-people-DEPRESSED.png");
		back.setBounds(233, 0, 114, 70);
		
		// Shows the pressed look on mouseDown; on mouseUp it reopens the screen registered through
		// setLast and hides this one.
		back.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				System.err.println(" Button Double");
				
			}

			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				last.open();
				close();
			}
	    	
	    });
        createHeaderEnd();
		
		createPersonDetail();
		
		Label stationsLbl = new Label(shell, SWT.LEFT);
		stationsLbl.setText("Stations");
		stationsLbl.setBackground(black);
		stationsLbl.setForeground(white);
		stationsLbl.setFont(getFont(8));
		stationsLbl.setBounds(5, 230, 150, 25);
		
		
		// The list sits below the Stations label at y 255; its rows are filled in later by
		// createNewList.
		list = new ListBox(shell, SWT.SINGLE | SWT.V_SCROLL, 34);
    	list.setBackground(black);
    	list.setBounds(0, 255, 360, 569);
    	list.addSelectionListener(this);
		
		createNewList();
		
	}
	Label personImageLabel; 
	protected void createPersonDetail(){
		
		// The label first shows the bundled placeholder scaled to 130 by 130; getPersonImage
		// replaces it once the download finishes.
		personImageLabel = new Label(shell, SWT.CENTER);
		Image img = getImage("missing_person.png");
		img = new Image(shell.getDisplay(), img.getImageData().scaledTo(130, 130));
		personImageLabel.setImage(img);
		getPersonImage();
		personImageLabel.setBounds(15, 83, 130, 130);
		
		Label userName = new Label(shell, SWT.LEFT);
		userName.setText(user.getName());
		userName.setBackground(black);
		userName.setForeground(white);
		userName.setFont(getFont(8));
		userName.setBounds(155, 83, 200, 28);
		
		// Reference comparison with the signed-in user: on one's own profile the recent line and
		// follow button are never created, so recent and follow stay null.
		if(user == UIController.getUser()) //If Profile is user.
			return;
		
		recent = new Label(shell, SWT.LEFT | SWT.WRAP);
		// Without cached recent artists the label starts empty and getRecentArtists fills it in
		// the background.
		if(user.getRecentArtists() == null){
			getRecentArtists();
		}else
			recent.setText("Recent Stations:"+user.getRecentArtists());
		recent.setBackground(black);
		recent.setForeground(white);
		recent.setFont(getFont(4));
		recent.setBounds(155, 108, 200, 60);
		
		followed = user.isFollowing();
		// The second image is shown while pressed, so a person already followed gets the unfollow
		// picture.
		follow = new ImageButton(shell, "Follow-INACTIVE.png", "Unfollow-INACTIVE.png");
		follow.setPressed(followed);
		follow.setBounds(155, 178, 180, 35);
		
		follow.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				
			}

			public void mouseDown(MouseEvent e) {
				
				if(followed){
					followed = false;
					   
				}else
					followed = true;
				
			}

			// Acts on the state flipped in mouseDown: if now followed, it adds the friend and
			// keeps the button pressed; otherwise it deletes the friend and releases the button.
			public void mouseUp(MouseEvent e) {
				if(followed){
					addFriend();
					follow.setPressed(true);
				}else {
					deleteFriend();
					follow.setPressed(false);
				}
				
			}
	    	
	    });
	}
	
	
	/**
	 * Builds each row on the UI thread with the placeholder icon, then starts a thread per row
	 * that downloads the station image and swaps the icon in. Example: 20 stations with maximum 10
	 * give 10 rows and 10 download threads.
	 */
	protected void createList() {
		stations = getStations();
		if(stations == null) return;
		
int dataModelLength = stations.length;
    	
		int limit = stations.length;
    	if (limit > maximum) limit = maximum;
    	
    	model = new ListBoxItem[limit];
    	for( int i = 0; i < limit; i++ ){
    		final int p = i;
    		// The viewed person is recorded as owner of each listed station.
    		stations[p].setOwner(user);
    		UIController.executeInUIThread(new Runnable(){
    		
    		public void run() {
    		
			try {
				final ListBoxItem item = new ListBoxItem();
				// Starts with the missing placeholder until the background download replaces it.
				item.setHeadingIcons(new Image[]{missing});
				item.setHeadingText(stations[p].getName());
				item.setDetailText("Played: "+ StringUtil.getElapsedTimeInHours(stations[p].getLastPlayedTs()));
				model[p] = item;
				// The whole array is passed each time, so slots not built yet are still null.
				list.setDataModel( model );
				
				Thread imageLoaderThread  = new Thread(){
		    		public void run(){
		    			try{
		    				
		    				final ImageData imgdata = getImageData(stations[p].getStationImageURL());
		    				
		    				UIController.executeInUIThread(new Runnable(){
		    						public void run(){
		    							try{
		    				    		Image[] images = new Image[]{new Image(shell.getDisplay(), imgdata)};
		    				    		item.setHeadingIcons(images);
		    							}catch (Exception e) {
											e.printStackTrace();
										}
		    						}
		    				});
		    			
		    			}catch(Exception e){
		    				e.printStackTrace();
		    			}
		    		}
		    	};
		    	imageLoaderThread.start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
    		});
    	}   
		
	}
	
	/**
	 * Runs entirely off the UI thread: it fetches the stations, then for each of up to 15
	 * downloads the image before posting the row, so rows appear one at a time in order. It uses
	 * its own cap of 15 rather than maximum.
	 */
	protected void createNewList() {
		new Thread(){
			public void run(){
				try {
					stations = getStations();
		    		if(stations == null) return;
		    		int limit = stations.length;
		    		if (limit > 15) limit = 15;
		    		
		    		model = new ListBoxItem[limit];

		    		for( int i = 0; i < limit; i++ ){
	
		    			final int p = i;
		    			
		    			// As in createList, the person being viewed is stamped as owner. The
		    			// second call for i == 0 sets the same value again.
		    			final User currentUser = user;
	    				stations[p].setOwner(currentUser);
		    			final ImageData imgdata = getImageData(stations[p].getStationImageURL());
	    				if(i == 0)
	    					stations[p].setOwner(currentUser);
	    				UIController.executeInUIThread(new Runnable(){
		    
		    			public void run() {
		    			
		    				ListBoxItem item = new ListBoxItem();

			    				// If the download failed, imgdata is null and the row gets the
			    				// missing placeholder.
			    				Image[] images = new Image[]{imgdata == null ? missing : new Image(shell.getDisplay(), imgdata)};
			    				
			    				// Keeps the downloaded data, possibly null, on the station.
			    				stations[p].setStationImageData(imgdata);
			    				item.setHeadingIcons(images);
			    				item.setHeadingText(stations[p].getName());
			    				item.setDetailText("Played: "+ StringUtil.getElapsedTimeInHours(stations[p].getLastPlayedTs()));
				    			item.setDetailIcons(null);
				    			model[p] = item;
				    			list.setDataModel( model );

		    			}
		    		
		    		});
		    		}
		    			    		
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			
	    			// On any failure while building the list, the shared task tip is hidden.
	    			tip.setVisible(false);
	    			
	    		}
				
			}
		}.start();
		
	}
	protected void addFriend() {
		
		UIController.addFriend(user);
		user.setFollowing(true);
	}
	
	/**
	 * Friends' stations come from getFriendsStations and everyone else's from getStations. The
	 * DAO's Vector is copied into an array, and a null Vector yields null, which makes both list
	 * builders stop without adding rows.
	 */
	protected Station[] getStations(){
		Station[] dataModel;
		
		SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
		
		Vector vector = null;
		if( user instanceof Friend ){
			vector = soundtrckrDAO.getFriendsStations(user);				
		}else{
			vector = soundtrckrDAO.getStations(user);				
		}
		
		
		if( vector == null ){
			return null;
		}
		
		dataModel = new Station[vector.size()];
		vector.copyInto( dataModel );
		
		return dataModel;
	}
	
	/**
	 * Shared between getPersonImage's download thread and the UI runnable that turns it into an
	 * Image.
	 */
	ImageData imgdata;
	
	/**
	 * Downloads the person's picture on a new thread, scales it to 130 by 130 and sets it on the
	 * UI thread; with no owner image URL the placeholder stays. If creating the Image fails, the
	 * unscaled bundled placeholder is set instead.
	 */
	private void getPersonImage(){
		new Thread(){
			public void run(){
				if(user.getOwnerImageURL() == null)return;
				imgdata = getImageData(user.getOwnerImageURL()).scaledTo(130, 130);
				
				UIController.executeInUIThread(new Runnable(){
					public void run(){
						try{
					Image img = new Image(shell.getDisplay(), imgdata);
					personImageLabel.setImage(img);
						}catch(Exception e){
							personImageLabel.setImage(getImage("missing_person.png"));
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * The server call runs on its own thread, so the tap handler returns at once.
	 */
	protected void deleteFriend(){
		new Thread(){
			public void run(){
						
							SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
							soundtrckrDAO.deleteFriend(user);
						
			}
		}.start();
	}
	/**
	 * The focus index maps straight into stations because rows were built from index 0 up. The
	 * chosen station goes to the player, a Play event is logged and the screen closes.
	 */
	public void widgetSelected(SelectionEvent e) {

		final Station s = stations[list.getFocusIndex()];
		UIController.getPlayer(s);
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "FriendsMusic", s.getName());
		close();
		
	}

	/**
	 * Same behaviour as widgetSelected, for the default-selection event.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		
		final Station s = stations[list.getFocusIndex()];
		UIController.getPlayer(s);
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "FriendsMusic", s.getName());
		close();
		
	}
	
	/**
	 * Asks the DAO for three recent artists of the station UIController reports as current, not of
	 * the viewed person. With no current station or no answer the label is left unchanged, and the
	 * text is set without the prefix used for cached artists.
	 */
	private void getRecentArtists(){
		new Thread(){
			public void run(){
				final Station station = UIController.getCurrentStation();
				if(station == null) return;
				
				final String recentArtists = UIController.getSoundtrckrDAO().getRecentStationArtists(station.getStationId(), 3);
				
				if(recentArtists == null) return;
				
				UIController.executeInUIThread(new Runnable(){
					public void run() {
						recent.setText(recentArtists);
						
					}
					});
				
			}
		}.start();
		
	}

}
