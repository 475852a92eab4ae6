package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.SPlayer;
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

public class TwitterInviteUI extends SoundtrckrAbstractUI implements SelectionListener {

	ImageButton back;
	ImageButton invite;
	Friend[] friends;
	Composite listComposite;
	ListBox list;
	protected ListBoxItem[] model;
	int[] shown; // the model position of each row while the list is filtered, else null
	Vector selectedFriends = new Vector();
	Image check;
	Text sInput;
	int counter = 0;
	
	boolean firstTime = true;
	
	public TwitterInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}
	
	/**
	 * Loads friends off the UI thread. If the result is null or empty, the list is left unchanged
	 * and only the progress tip is hidden.
	 */
	public void getFriends() {
		firstTime = true;
		// Network work runs on a separate thread so the UI thread stays responsive. Widget changes
		// are posted back with executeInUIThread.
		new Thread() {
			public void run() {
				Vector twitterFriends = TwitterConnection.getFriends();
				if (twitterFriends != null && !twitterFriends.isEmpty()) {
					// The friends array is filled before createList runs, and createList returns
					// at once if it is null.
					friends = new Friend[twitterFriends.size()];
					twitterFriends.copyInto(friends);
					createList();
					return;
				}
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						if (tip != null) {
							tip.setVisible(false);
						}
					}
						
					});
				
			}
		}.start();
	}
	
	@Override
	public void doLayout() {	
		//progress tip shown while finding friends
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Finding Twitter Friends...");
		check = getImage("check.png");
		//invite friends header
		Label label = new Label(shell, SWT.CENTER);
		label.setImage(getImage("Suggested-friends-header.png"));
		label.setBounds(0, 0, 159, 70);
		//invite button
		invite = new ImageButton(shell, "Invite-action-INACTIVE.png", "Invite-action-DEPRESSED.png");
		invite.setBounds(158, 0, 93, 70);
		invite.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
				System.err.println(" Button Double");
			}
			public void mouseDown(MouseEvent e) {
				invite.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}
			public void mouseUp(MouseEvent e) {
				invite.setPressed(false);
				inviteFriends();
				// The invites are sent on their own thread, so this screen closes without waiting
				// for them.
				close();
			}			
		});
		//back button
		back = new ImageButton(shell, "Back-invite-INACTIVE.png", "Back-invite-DEPRESSED.png");
		back.setBounds(251, 0, 96, 70);
		back.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				// Back returns to the player if the invite came from there, otherwise to the
				// invite settings of the previous screen.
				if (last instanceof SPlayer) {
					UIController.showPlayer();
				} else {
					UIController.showInviteSettings(last);
				}
				close();
				
			}
		});
		//header end
		createHeaderEnd();
		//search box
		Label searchBox = new Label(shell, SWT.CENTER);
		searchBox.setImage(getImage("Suggested-friends-searchbox.png"));		
		//search input box
		sInput = new Text(shell, SWT.SINGLE | SWT.LEFT);
		sInput.setBounds(0, 80, 360, 55);
		sInput.setBackground(white);
		sInput.setForeground(black);		
		sInput.setFont(getFont(8));
		sInput.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				searchList();
			}
		});
		//list composite
		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));		
		listComposite.setBounds(0, 140, 360, 500);		
		// The shell is laid out before the list box is created so the composite already has its
		// 360x500 bounds.
		shell.layout();
		//add list box
		list = new ListBox(listComposite, SWT.MULTI | SWT.V_SCROLL, 97);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));
		list.addSelectionListener(this);
		listComposite.layout();
		//show the progress tip while friends load
		tip.setVisible(true);
	}
	
	protected void createList() {
		if (friends == null) return;
		selectedFriends.removeAllElements();
		int length = friends.length;
		// At most 30 friends get list items, and the model array has one slot per listed friend.
		if (length > 30) {
			length = 30;
		}
		model = new ListBoxItem[length];
		for (int i=0;i<length;i++) {			
			// The index is copied into a final local so the anonymous Runnable can use it.
			final int position = i;
			try {
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						ListBoxItem item = new ListBoxItem();
						Image image = getImage("missing_person.png");
						friends[position].setOwnerImage(image);					
						Image[] images= {image};
						item.setHeadingIcons(images);
						item.setDetailText(friends[position].getName());
						model[position] = item;
						// Each row first shows missing_person.png, and getProfilePic later
						// replaces it with the downloaded picture.
						getProfilePic(position);
						// The list is given the model again after every added item, through the
						// search so a filter stays, and shows rows as they arrive.
						searchList();	
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}				
		UIController.executeInUIThread(new Runnable() {
			public void run() {
				if (tip != null) {
					tip.setVisible(false);
				}
			}		
		});
	}
	
	protected void inviteFriends() {
		ConfirmBox inviteDialog = new ConfirmBox(shell, SWT.NONE);
		inviteDialog.setText("Invite Friends on Twitter");
		inviteDialog.setMessage("Do you want to send this message: Get free access to 8 million+ songs, listen live with friends, and play what's hot in your city with @musicapp: http://short.example/invite to your selected friends on Twitter?");
		// Nothing is sent unless the user confirms.
		if (!inviteDialog.open()) return;
		new Thread() {
			public void run() {
				Enumeration e = selectedFriends.elements();
				while(e.hasMoreElements()) {
					TwitterConnection.sendInvite((Friend) e.nextElement());
					// One analytics event is logged for each friend invited.
					UIController.getSoundtrckrDAO().logGoogleAnalytics("Invite", "InviteTwitter", "None");
				}
			}
		}.start();
	}
	
	protected void searchList() {
		// friends not loaded yet
		if (model == null) return;
		// Matching is a case-insensitive substring test of the trimmed query on the name a row
		// shows. An empty query restores the full model.
		String query = sInput.getText().toLowerCase().trim();		
		if (query.length() > 0){
			Vector tempVector = new Vector(model.length);
			shown = new int[model.length];
			for (int i=0;i < model.length;i++){
				// rows not built yet are null
				if(model[i] != null && model[i].getDetailText().toLowerCase().indexOf(query) != -1){
					tempVector.addElement(model[i]);
					shown[tempVector.size() - 1] = i;
				}
			}
			ListBoxItem[] results = new ListBoxItem[tempVector.size()];
			tempVector.copyInto(results);			
			list.setDataModel(results);
		} else{				
			shown = null;
			list.setDataModel(model);
		}
	}
	
	/**
	 * Each listed index toggles that friend. It is added with a check icon if not yet selected,
	 * otherwise removed and its icon cleared. The indices are rows of the list as shown; while it
	 * is filtered, shown maps them to positions in model and friends, and the filter stays.
	 */
	protected void selectFriends(int[] indices) {
		System.out.println("IN Select Friends " + counter++);
		if (indices == null) return;
		Image[] imageArray = {check};
		for (int i=0;i<indices.length;i++) {
			int index = shown != null ? shown[indices[i]] : indices[i];
			System.out.println("INDEX IS " + index);
			if (!selectedFriends.contains(friends[index])) {
				selectedFriends.addElement(friends[index]);
				model[index].setDetailIcons(imageArray);
			} else {
				selectedFriends.removeElement(friends[index]);
				model[index].setDetailIcons(null);
			}				
		}
		searchList();
	}
	
	protected void getProfilePic(final int index) {
		new Thread() {
			public void run() {
				// Friends with no image URL keep the placeholder picture.
				if (friends[index].getOwnerImageURL() == null) return;
				final ImageData imageData = getImageData(friends[index].getOwnerImageURL());
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						// The Image is built on the UI thread from data fetched on the background
						// thread.
						Image image = new Image(shell.getDisplay(), imageData);
						Image[] imageArray = {image};
						model[index].setHeadingIcons(imageArray);
						searchList();
					}
				});
			}
		}.start();
	}
	
	public void widgetSelected(SelectionEvent e) {
		selectFriends(list.getSelectionIndices());
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection toggles only when the first selected index is 0; with nothing
		// selected it does nothing.
		int[] indices = list.getSelectionIndices();
		if (indices.length > 0 && indices[0] == 0) {
			int[] array = {0};
			selectFriends(array);
		}
	}

}
