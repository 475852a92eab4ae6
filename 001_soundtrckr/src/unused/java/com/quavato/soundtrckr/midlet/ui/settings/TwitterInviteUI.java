package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrPlayer;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Screen that lists the user's Twitter friends, filters them by search text and sends invites to
 * the ones the user ticks.
 */
public class TwitterInviteUI extends SoundtrckrAbstractUI implements SelectionListener {

	ImageButton backButton;
	ImageButton inviteButton;
	Friend[] friends;
	private Composite friendsContainer;
	ListBox friendList;
	protected ListBoxItem[] friendItems;
	/** While the list is filtered, the position in friends and friendItems of each shown row; else null. */
	private int[] shown;
	/**
	 * Holds the Friend objects ticked in the list, keyed by identity with the entries of friends;
	 * toggleSelection adds and removes them.
	 */
	Vector selectedFriends = new Vector();
	//selected check mark  
	private Image checkIcon;
	private Text searchText;
	private int selectionCount=0;

	public TwitterInviteUI(SoundtrckrMidlet midlet){
		super(midlet);
	}



	/**
	 * Fetches friends on a background thread so the UI thread is not blocked; when none come back,
	 * only the progress tip is hidden.
	 */
	public void getFriends(){
		Thread t = new Thread(){

			public void run() {
				Vector twitterFriends= TwitterConnection.getFriends();
				if (twitterFriends != null && !twitterFriends.isEmpty()){
					friends= new Friend[twitterFriends.size()];
					twitterFriends.copyInto(friends);
					// Runs off the UI thread; populateFriendItems posts each widget change through
					// executeInUIThread itself.
					populateFriendItems();			
				}else{
					UIController.executeInUIThread(new Runnable() {

						public void run() {
							if (tip != null)
								tip.setVisible(false);

						}
					});
				}

			}
		};
		t.start();

	}

	public void doLayout(){
		// The tip is created here and shown at the end of layout; getFriends and
		// populateFriendItems hide it, so doLayout must run before them.
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Finding Twitter Friends...");
		
		checkIcon=loadImage("check.png");

		
		Label titleLabel = new Label(shell, SWT.CENTER);
		titleLabel.setImage(loadImage("Suggested-friends-header.png"));
		titleLabel.setBounds(0,0, 159,70);



		inviteButton = new ImageButton(shell, "Invite-action-INACTIVE.png", "Invite-action-DEPRESSED.png");
		inviteButton.setBounds(158, 0, 93, 70);
		inviteButton.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println(" Button Double");

			}

			public void mouseDown(MouseEvent arg0) {
				inviteButton.setPressed(true);
				System.out.println("Pressed Stations in MyStation");

			}

			public void mouseUp(MouseEvent arg0) {
				inviteButton.setPressed(false);			
				confirmAndSendInvites();
				// The screen closes right after the dialog, whether or not the user confirmed; the
				// sends go on in their own thread.
				close();

			}
		});


		backButton = new ImageButton(shell, "Back-invite-INACTIVE.png", "Back-invite-DEPRESSED.png");
		backButton.setBounds(251, 0, 96, 70);
		backButton.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent arg0) {

			}

			public void mouseDown(MouseEvent arg0) {
				backButton.setPressed(true);

			}

			public void mouseUp(MouseEvent arg0) {
				backButton.setPressed(false);			
				if (parentUI instanceof SoundtrckrPlayer)
					UIController.showPlayer();
				else
					UIController.showInviteSettings(parentUI);
				close();
			}
		});

		// Add the main toolbar 
		createToolbar();


		Label searchLabel= new Label(shell, SWT.CENTER);
		searchLabel.setImage(loadImage("Suggested-friends-searchbox.png"));


		searchText = new Text (shell, SWT.SINGLE | SWT.LEFT);
		searchText.setBounds(0,80, 360, 55);
		searchText.setBackground(white);
		searchText.setForeground(black);
		searchText.setFont(getFont(8));
		searchText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent arg0) {
				filterFriends();

			}
		});


		friendsContainer = new Composite(shell, SWT.NONE);
		friendsContainer.setLayout (new FillLayout(SWT.VERTICAL));
		friendsContainer.setBounds(0, 140, 360, 500);
		// Laying out the shell before the list is created keeps the container at its set bounds
		// before the FillLayout sizes the list.
		shell.layout();

		friendList = new ListBox (friendsContainer, SWT.MULTI | SWT.V_SCROLL, 97);
		friendList.setBackground(new Color(shell.getDisplay(), 0x00, 0x00, 0x00));
		friendList.addSelectionListener(this);
		friendsContainer.layout();


		tip.setVisible(true);
	}
	
	
	/**
	 * Builds one list item per friend, capped at 30 items; friendItems is sized to those items, and
	 * a slot stays null until its item is built.
	 */
	protected final void populateFriendItems(){
		if (friends == null)
			return ;

		int len= friends.length;
		// For example 45 friends give a 30-slot array for indices 0 to 29.
		if (len>30)
			len=30;
		friendItems = new ListBoxItem[len];
		
		for (int i =0; i < len; i++){
			// Copied to a final local so the anonymous Runnable can read the loop index.
			final int index =i ;
			try{
				UIController.executeInUIThread(new Runnable() {

					public void run() {
						ListBoxItem item = new ListBoxItem();
						// A placeholder icon is shown at once; the real avatar replaces it when
						// its download ends.
						Image icon = loadImage("missing_person.png");
						friends[index].setOwnerImage(icon);

						Image[] images = new Image [] {icon};
						item.setHeadingIcons (images);


						item.setDetailText (friends[index].getName());
						friendItems[index] = item;

						//download image
						Thread t = new Thread(){

							public void run() {
								// Friends without an image URL keep the placeholder.
								if (friends[index].getOwnerImageURL() == null)
									return ;

								// Downloads on this worker thread; only the Image is built on the
								// UI thread, since SWT widgets and images belong to the display
								// thread.
								final ImageData id= getImageData(friends[index].getOwnerImageURL());
								//update
								UIController.executeInUIThread(new Runnable() {

									public void run() {
										Image icon = new Image(shell.getDisplay(), id);
										Image[] images2 = new Image [] {icon};
										friendItems[index].setHeadingIcons (images2);

										// The data model is reset, through the search filter,
										// after each avatar arrives, so the list is redrawn with
										// the new icon.
										filterFriends();



									}
								});

							}

						};
						t.start();

						filterFriends();


					}
				});


			}catch (Exception e){e.printStackTrace();}
		}


		// Posted after all item runnables, so on an in-order UI queue the tip hides after the
		// items are queued.
		UIController.executeInUIThread(new Runnable() {

			public void run() {
				if (tip != null)
					tip.setVisible(false);

			}
		});


	}
	
	
	/**
	 * Asks for confirmation on the UI thread, then sends one invite and logs one analytics event
	 * per selected friend on a worker thread.
	 */
	protected final void confirmAndSendInvites(){
		ConfirmBox cb = new ConfirmBox(shell, 0);


		cb.setText("Invite Friends on Twitter");
		cb.setMessage("Do you want to send this message:Get free access to 8 million+ songs, listen live with friends, and play what's hot in your city with @musicapp: http://link.example/invite to your selected friends on Twitter?");
		if (!cb.open())
			return;

		Thread t = new Thread(){

			public void run() {
				// An Enumeration over the live Vector; later selection changes can alter what is
				// still iterated.
				Enumeration elemen = selectedFriends.elements();
				while (elemen.hasMoreElements()){
					Friend f = (Friend)elemen.nextElement();
					TwitterConnection.sendInvite(f);
					UIController.getSoundtrckrDAO().logGoogleAnalytics("Invite", "InviteTwitter", "None");
				}

			}
		};
		t.start();


	}
	
	
	/**
	 * Matches the trimmed, lower-cased search text as a substring of each item's detail text, the
	 * friend's name; empty text restores the full list. Before friends are listed there is nothing
	 * to filter.
	 */
	protected final void filterFriends(){
		if (friendItems == null)
			return ;
		String filter = searchText.getText().toLowerCase().trim();
		if (filter.length() > 0){
			Vector searchResults = new Vector(friendItems.length);
			shown = new int[friendItems.length];
			for (int i =0; i < friendItems.length; i++){
				// items not built yet are skipped
				if (friendItems[i] == null)
					continue;
				String text = friendItems[i].getDetailText().toLowerCase();
				if (text.indexOf(filter) != -1){
					shown[searchResults.size()] = i;
					searchResults.addElement(friendItems[i]);
				}
			}

			//populate list
			ListBoxItem[] lis = new ListBoxItem[searchResults.size()];
			searchResults.copyInto(lis);
			friendList.setDataModel(lis);

		}else{
			// Setting the full array back keeps list positions equal to friends indices, so
			// toggleSelection needs no shown.
			shown = null;
			friendList.setDataModel(friendItems);
		}

	}
	
	/**
	 * Flips each given list index between selected and unselected, showing or clearing the check
	 * icon; indices are rows of the list as shown, which shown maps to positions in friends while
	 * it is filtered.
	 */
	private void toggleSelection(int[] indeces){
		System.out.println("IN Select Friends " + selectionCount++);

		if (indeces == null)
			return ;

		Image[] images = new Image [] {checkIcon};
		for (int i = 0; i < indeces.length; i++){
			final int selectedItemIndex = shown == null ? indeces[i] : shown[indeces[i]];
			System.out.println("INDEX IS " + selectedItemIndex);
			// Contains uses equals, so a friend already in the vector is removed rather than added
			// twice.
			if (!selectedFriends.contains(friends[selectedItemIndex])){
				selectedFriends.addElement(friends[selectedItemIndex]);
				friendItems[selectedItemIndex].setDetailIcons(images);
			}else{
				selectedFriends.removeElement(friends[selectedItemIndex]);
				friendItems[selectedItemIndex].setDetailIcons(null);
			}

		}
		filterFriends();


	}
	

	
	public void widgetSelected(SelectionEvent arg0) {
		toggleSelection(friendList.getSelectionIndices());
	}



	public void widgetDefaultSelected(SelectionEvent arg0) {
		// Toggle the selection of the default select
		int[] indeces= friendList.getSelectionIndices();
		// On a default selection only index 0 is toggled, and only when it is first in the current
		// selection; with nothing selected nothing is toggled.
		if (indeces.length > 0 && indeces[0]== 0)
			toggleSelection(new int[]{0});
	}


}
