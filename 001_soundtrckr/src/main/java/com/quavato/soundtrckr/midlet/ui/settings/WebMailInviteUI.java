package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * The Class WebMailInviteUI is responsible for showing the friends from whom one can invite his friends from WEB e-mails
 */
public class WebMailInviteUI extends SoundtrckrAbstractUI implements SelectionListener {
	
	/** The back button. */
	ImageButton backButton;
	
	/** The invite button. */
	ImageButton inviteButton;
	
	/** The friends. */
	Friend[] friends;
	
	/** The list container. */
	private Composite listContainer;
	
	/** The friend list. */
	ListBox friendList;
	
	/** The list items. */
	protected ListBoxItem[] listItems;
	
	/** While the list is filtered, the position in friends and listItems of each shown row; else null. */
	private int[] shown;
	
	/** The selected friends. */
	Vector selectedFriends = new Vector();
	
	/** The check image. */
	private Image checkImage;
	
	/** The search text. */
	private Text searchText;

	private int selectionCount=0;
	
	/**
	 * Instantiates a new web mail invite ui.
	 * @param midlet the midlet
	 */
	public WebMailInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	/**
	 * Sets the friends to the UI
	 *
	 * @param friends the new friends
	 */
	public void setFriends(Vector friends) {
		//Only those friends are kept where the Id=0
		if (friends == null || friends.isEmpty()){
			// A null or empty vector also leaves the current list untouched.
			return;
		}
		Vector vf = new Vector();
		Enumeration e = friends.elements();
		while(e.hasMoreElements()) {
			Friend f = (Friend) e.nextElement();
			if (f.getId() == 0) vf.addElement(f);
		}
		// If no entry passes the filter, the previous friends array and list stay as they were.
		if (vf.isEmpty()) return;

		this.friends = new Friend[vf.size()];
		vf.copyInto(this.friends);
		createListItems();
	}
	
	/**
	 * Do layout.
	 */
	public void doLayout() {
		checkImage = getImage("check.png");
		Label header = new Label(shell, SWT.CENTER);
		header.setImage(getImage("Suggested-friends-header.png"));
		header.setBounds(0, 0, 159, 70);

		inviteButton = new ImageButton(shell, "Invite-action-INACTIVE.png", "Invite-action-DEPRESSED.png");
		inviteButton.setBounds(158, 0, 93, 70);
		inviteButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent arg0) {
			}
			public void mouseDown(MouseEvent arg0) {
				inviteButton.setPressed(true);
			}
			public void mouseUp(MouseEvent arg0) {
				inviteButton.setPressed(false);
				// With nothing selected, no mail is sent; the screen still returns to the invite
				// settings.
				if (!selectedFriends.isEmpty()) {
					try {
						Enumeration e = selectedFriends.elements();
						String frndList = "";
						while(e.hasMoreElements()) {
							Friend f = (Friend) e.nextElement();
							System.out.println("Adding "+f.getName());
							// Names are joined with commas, for example "a,b,". The trailing comma
							// is removed below, so a list of one name stays a single name.
							frndList = frndList + f.getName() + ",";
						}
						// Drop the trailing comma
						frndList = frndList.substring(0, frndList.length() - 1);
						UIController.sendInviteEmail(frndList);
						UIController.getSoundtrckrDAO().logGoogleAnalytics("Invite", "InviteWebmail", "None");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				UIController.showInviteSettings(last);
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
				UIController.showInviteSettings(last);
				close();
			}
		});

		createHeaderEnd();

		Label searchLabel = new Label(shell, SWT.CENTER);
		searchLabel.setImage(getImage("Suggested-friends-searchbox.png"));
		searchText = new Text(shell, SWT.LEFT | SWT.SINGLE);
		searchText.setBounds(0, 80, 360, 55);
		searchText.setBackground(white);
		searchText.setForeground(black);
		searchText.setFont(getFont(8));
		searchText.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filterFriends();
			}
		});

		listContainer = new Composite(shell, SWT.NONE);
		listContainer.setLayout(new FillLayout(SWT.VERTICAL));
		listContainer.setBounds(0, 140, 360, 500);
		shell.layout();

		// The screen is laid out before the list exists, so any data set earlier through
		// setFriends goes into a list that has not been built yet.
		friendList = new ListBox(listContainer, SWT.MULTI | SWT.V_SCROLL, 97);
		friendList.setBackground( new Color(shell.getDisplay(), 0, 0, 0) );
		friendList.addSelectionListener(this);
		listContainer.layout();
	}

	/**
	 * Creates the list items.
	 */
	private void createListItems() {
		if (friends == null) return;
		// Only the first 30 friends get items, so the array holds at most 30 slots. A slot stays
		// null until its item is built, so code that indexes listItems must allow for null entries.
		selectedFriends.removeAllElements();
		int len = friends.length;
		if (len > 30) len = 30;
		listItems = new ListBoxItem[len];
		for (int y = 0; y < len; ++y) {
			final int index = y;
			try {
				// Each item is built on the UI thread, and every one of them sets the data model
				// again, through the search filter, so the list grows as items arrive.
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						ListBoxItem item = new ListBoxItem();
						Image image = WebMailInviteUI.this.getImage("missing_person.png");
						friends[index].setOwnerImage(image);
						item.setHeadingIcons(new Image[] { image });
						item.setDetailText(friends[index].getName());
						listItems[index] = item;

						// Load the real picture in the background and swap it in when ready
						Thread th = new Thread() {
							public void run() {
								// Friends without an image URL keep the placeholder picture.
								if (friends[index].getOwnerImageURL() == null) return;
								// The image is fetched on a background thread so the UI thread
								// does not wait on the network; only the Image itself is created
								// back on the UI thread.
								final ImageData imageData = getImageData(friends[index].getOwnerImageURL());
								UIController.executeInUIThread(new Runnable() {
									public void run() {
										Image image = new Image(shell.getDisplay(), imageData);
										Image[] images = { image };
										// This can run after filterFriends has narrowed the list,
										// so the model is reset through the filter again.
										listItems[index].setHeadingIcons(images);
										filterFriends();
									}
								});
							}
						};
						th.start();
						filterFriends();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Filter friends.
	 */
	protected final void filterFriends() {
		// Before setFriends has run there is nothing to filter.
		if (listItems == null) return;
		// Matching is a case-insensitive substring test, so "ann" matches "Joanne".
		String name = searchText.getText().toLowerCase().trim();
		if (name.length() > 0) {
			Vector vf = new Vector(listItems.length);
			shown = new int[listItems.length];
			for (int y = 0; y < listItems.length; ++y) {
				// Slots whose item is not built yet are skipped.
				if (listItems[y] == null || listItems[y].getDetailText() == null) continue;
				String text = listItems[y].getDetailText().toLowerCase();
				if (text.indexOf(name) != -1) {
					shown[vf.size()] = y;
					vf.addElement(listItems[y]);
				}
			}
			ListBoxItem[] items = new ListBoxItem[vf.size()];
			vf.copyInto(items);
			friendList.setDataModel(items);
		} else {
			shown = null;
			friendList.setDataModel(listItems);
		}
	}
	
	
	/**
	 * Toggle selection.
	 * @param indices the indices
	 */
	private void toggleSelection(int[] indices) {
		System.out.println("IN Select Friends "+ selectionCount++);
		if (indices == null)
			return;
		Image images[] = new Image[] {checkImage};
		for (int y = 0;y<indices.length;++y){
			// The indices come from the list as it is shown; while it is filtered, shown maps
			// them to positions in friends and listItems.
			int index = shown == null ? indices[y] : shown[indices[y]];
			System.out.println("INDEX IS "+index);
			// Each selected index is flipped: a friend already chosen is removed and loses the
			// check icon.
			if (!selectedFriends.contains(friends[index])) {
				selectedFriends.addElement(friends[index]);
				listItems[index].setDetailIcons(images);
			} else {
				selectedFriends.removeElement(friends[index]);
				listItems[index].setDetailIcons(null);
			}
		}
		// The model is reset, through the search filter, so the changed icons are redrawn.
		filterFriends();

	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		toggleSelection(friendList.getSelectionIndices());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		int[] selectionIndices = friendList.getSelectionIndices();
		// With nothing selected the array is empty, and nothing is toggled.
		if (selectionIndices.length > 0 && selectionIndices[0] == 0) {
			toggleSelection(new int[] { 0 });
		}
	}

}
