/*
 * Builds a friends screen with two tabs, one filled from the DAO's following stream and one from
 * its followed stream, plus a search box that filters the loaded rows by name. doLayout creates
 * the widgets and must run before showFriends, because every load uses the loading tip and list
 * box it makes. A tab press or showFriends calls reloadFriends, which stops any earlier loader and
 * starts a background thread. That thread fetches the friends and their image data and posts each
 * finished row to the UI thread. The loading flag, the item arrays and shown are shared by that
 * thread, the UI listeners and applyFilter.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MyFriendsUI extends SoundtrckrAbstractUI implements
		SelectionListener {

	/**
	 * Holds the list box with a vertical fill layout, so stopLoader can dispose the box and put a
	 * new one in the same place.
	 */
	private Composite listContainer;

	protected ListBox listBox;

	protected Friend[] followingFriends;
	protected Friend[] followedFriends;

	/**
	 * Slot i holds the row for friend i of the matching friends array; a slot stays null until the
	 * UI thread fills it.
	 */
	protected ListBoxItem[] followingItems;
	protected ListBoxItem[] followedItems;
	protected Friend[] shown; // the person of each row while the list is filtered, else null

	protected ImageButton stationsButton;
	protected ImageButton friendsButton;
	protected ImageButton plusButton;
	private Text searchText;
	protected ImageButton followingButton;
	protected ImageButton followersButton;
	private String searchHint = "Enter name here.";
	/**
	 * Chooses which friends array, item array and loader the screen uses; doLayout starts on the
	 * following tab.
	 */
	protected boolean showingFollowing = false;

	private Thread loaderThread;

	/**
	 * Set true by a running loader and cleared by reloadFriends and when a load finishes; tab
	 * presses are ignored while it is true, and loaders stop once it turns false.
	 */
	protected boolean loading;

	/**
	 * Caps the rows built per load: with 35 friends only friends 0 to 19 get rows.
	 */
	private static int maxItems = 20;

	/**
	 * Used as the row icon whenever a friend's image data comes back null.
	 */
	Image placeholderImage;

	public MyFriendsUI(SoundtrckrMidlet parentMIDlet) {
		super(parentMIDlet);

		loading = false;
	}

	public void showFriends() {
		reloadFriends();
	}

	public void doLayout() {

		// Indeterminate progress tip, shown by reloadFriends and hidden when its loader thread
		// ends.
		tip = new TaskTip(parent, SWT.INDETERMINATE);

		tip.setText("Loading...");

		placeholderImage = loadImage("missing_person.png");

		// With a SoundtrckrPlayer present the right header button returns to the player and closes
		// this screen; otherwise it opens the stations screen and this screen stays open.
		if (player != null && player instanceof SoundtrckrPlayer) {

			Label headerLabel = new Label(parent, SWT.CENTER);
			headerLabel.setImage(loadImage("Friends-stations-header2.png"));
			headerLabel.setBounds(0, 0, 165, 70);

			plusButton = new ImageButton(parent, "Plus-button-INACTIVE.png",
					"Plus-button-DEPRESSED.png");
			plusButton.setBounds(164, 0, 71, 70);
			plusButton.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent evt) {
				}

				public void mouseDown(MouseEvent evt) {
					plusButton.setPressed(true);

				}

				public void mouseUp(MouseEvent evt) {
					plusButton.setPressed(false);
					// Both header variants open the invite settings with this screen passed in.
					UIController.showInviteSettings(getThis());
				}
			});

			friendsButton = new ImageButton(parent,
					"Player-friends-button-INACTIVE.png",
					"Player-friends-button-DEPRESSED.png");
			friendsButton.setBounds(235, 0, 112, 70);
			friendsButton.addMouseListener(new MouseListener() {

				public void mouseDoubleClick(MouseEvent evt) {
				}

				public void mouseDown(MouseEvent evt) {
					friendsButton.setPressed(true);
				}

				public void mouseUp(MouseEvent evt) {
					friendsButton.setPressed(false);
					UIController.showPlayer();
					close();
				}
			});

		} else {

			Label headerLabel = new Label(parent, SWT.CENTER);
			headerLabel.setImage(loadImage("Friends-stations-header.png"));
			headerLabel.setBounds(0, 0, 165, 70);

			plusButton = new ImageButton(parent, "Plus-button-INACTIVE.png",
					"Plus-button-DEPRESSED.png");
			plusButton.setBounds(164, 0, 71, 70);
			plusButton.addMouseListener(new MouseListener() {
				public void mouseDoubleClick(MouseEvent evt) {
					System.err.println(" Button Double");
				}

				public void mouseDown(MouseEvent evt) {
					plusButton.setPressed(true);
					System.out.println("Pressed Stations in MyStation");
				}

				public void mouseUp(MouseEvent evt) {
					plusButton.setPressed(false);
					UIController.showInviteSettings(getThis());
				}
			});

			stationsButton = new ImageButton(parent,
					"Stations-friends-INACTIVE.png",
					"Stations-friends-DEPRESSED.png");
			stationsButton.setBounds(235, 0, 112, 70);
			stationsButton.addMouseListener(new MouseListener() {

				public void mouseDoubleClick(MouseEvent evt) {

				}

				public void mouseDown(MouseEvent evt) {
					stationsButton.setPressed(true);
				}

				public void mouseUp(MouseEvent evt) {
					stationsButton.setPressed(false);
					UIController.showStations();
				}
			});

		}

		createTopBar();

		searchText = new Text(this.parent, SWT.SINGLE | SWT.LEFT);
		searchText.setText(searchHint);
		searchText.setBackground(white);
		searchText.setForeground(black);
		searchText.setFont(getFont(8));
		searchText.setBounds(0, 71, 360, 55);
		// Every edit to the search box, including typing over the hint, reruns the filter on the
		// rows loaded so far.
		searchText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent arg0) {
				applyFilter();
			}

		});

		followersButton = new ImageButton(parent, "Followers-INACTIVE.png",
				"Followers-DEPRESSED.png");
		followersButton.setBounds(186, 150, 133, 54);
		followersButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent evt) {

			}

			public void mouseDown(MouseEvent evt) {
				// Presses during a load are dropped, so a tab switch cannot start a second loader
				// while one is filling the list.
				if (loading)
					return;
				followersButton.setPressed(true);
				followingButton.setPressed(false);
			}

			public void mouseUp(MouseEvent evt) {
				if (loading)
					return;
				followersButton.setPressed(true);
				followingButton.setPressed(false);
				// Switching tabs always reloads from the DAO instead of reusing the arrays already
				// loaded.
				showingFollowing = false;
				reloadFriends();
			}
		});

		followingButton = new ImageButton(parent, "Following-INACTIVE.png",
				"Following-DEPRESSED.png");
		followingButton.setBounds(45, 150, 136, 54);
		followingButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent evt) {

			}

			public void mouseDown(MouseEvent evt) {
				if (loading)
					return;
				followersButton.setPressed(false);
				followingButton.setPressed(true);
			}

			public void mouseUp(MouseEvent evt) {
				if (loading)
					return;
				followersButton.setPressed(false);
				followingButton.setPressed(true);
				showingFollowing = true;
				reloadFriends();
			}
		});
		// The following tab is the default, so the first reloadFriends runs loadFollowing.
		followingButton.setPressed(true);
		showingFollowing = true;

		listContainer = new Composite(parent, SWT.NONE);
		listContainer.setLayout(new FillLayout(SWT.VERTICAL));
		// The list fills the area below the tab buttons, from y 205 down to y 601.
		listContainer.setBounds(0, 205, 360, 396);
		listContainer.setBackground(black);
		createListBox();
	}

	private void createListBox() {

		listBox = new ListBox(listContainer, (SWT.SINGLE | SWT.V_SCROLL),
				34);
		listBox.setBackground(black);
		listBox.setFont(this.getFont(4));

		// This screen handles row selection through widgetSelected and widgetDefaultSelected.
		listBox.addSelectionListener(this);

		listContainer.layout();
		parent.layout();

	}

	/**
	 * Interrupts a running loader, recreates the list box and blanks it.
	 */
	private synchronized void stopLoader() {

		// Runs only after a loader has been started once; the old box is replaced so that no rows
		// from the earlier tab remain.
		if (loaderThread != null) {
			try {
				loaderThread.interrupt();

				listBox.dispose();
				createListBox();

			} catch (Exception e) {
			}

			// A one-slot model with no item blanks the new list until the next loader posts rows.
			ListBoxItem[] blankListBoxItem = new ListBoxItem[1];
			listBox.setDataModel(blankListBoxItem);
		}

	}

	protected final void loadFollowing() {

		// Marks this loader as running; reloadFriends clears it to make the loop below return
		// early.
		loading = true;

		// Null means either no friends or a failed fetch, and both cases blank the list.
		followingFriends = fetchFollowingFriends();
		if (followingFriends == null) {
			// IF NULL, NO FOLLOWING FRIENDS and clear the list
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					ListBoxItem[] blankListBoxItem = new ListBoxItem[1];
					listBox.setDataModel(blankListBoxItem);
				}
			});

			return;
		}
		// Otherwise build the list items, at most maxItems of them
		final int proposedSize = followingFriends.length;
		final int actualSize = (proposedSize > maxItems) ? maxItems
				: proposedSize;

		followingItems = new ListBoxItem[actualSize];

		for (int i = 0; i < actualSize; i++) {

			try {
				final int index = i;
				try {

					// Stops building rows once reloadFriends has begun a newer load.
					if (!loading)
						return;
					final ListBoxItem item = new ListBoxItem();
					// The image data is fetched on the loader thread, and the Image is built later
					// on the UI thread from the parent's display.
					final ImageData imageData = getImageData(followingFriends[index]
							.getOwnerImageURL40());

					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {
								Image defaultImage = placeholderImage;
								if (imageData != null) {
									defaultImage = new Image(parent
											.getDisplay(), imageData);
								}
								Image[] imgs = new Image[] { defaultImage };
								item.setHeadingIcons(imgs);

								String heading = followingFriends[index]
										.getName();
								item.setHeadingText(heading);

								String details = followingFriends[index]
										.getRecentArtists();
								item.setDetailText(details);

								// Update the friends in the list
								followingItems[index] = item;

								shown = null;
								// Publishes the whole array each time, so rows appear one by one
								// with unfilled slots null, and any filtered view is replaced by
								// the full list.
								listBox.setDataModel(followingItems);

							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					});

				} catch (Exception nested) {

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected final void reloadFriends() {

		// Clearing the flag first makes a running loader return at its next check before its
		// thread is interrupted.
		loading = false;
		this.tip.setVisible(true);

		stopLoader();

		this.loaderThread = new Thread() {
			public void run() {

				if (showingFollowing) {
					loadFollowing();
				} else {
					loadFollowed();
				}

				// Runs after either loader returns, including its early return on null, so the tip
				// is hidden and tab presses work again.
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						tip.setVisible(false);
						loading = false;
					}
				});

			}
		};
		this.loaderThread.start();

	}

	protected final void loadFollowed() {

		loading = true;

		followedFriends = fetchFollowedFriends();
		if (followedFriends == null) {
			// IF NULL, NO FOLLOWERS and clear the list
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					ListBoxItem[] blankListBoxItem = new ListBoxItem[1];
					listBox.setDataModel(blankListBoxItem);
				}
			});

			return;
		}

		final int proposedSize = followedFriends.length;
		final int actualSize = (proposedSize > maxItems) ? maxItems
				: proposedSize;

		followedItems = new ListBoxItem[actualSize];

		for (int i = 0; i < actualSize; i++) {

			try {

				final int index = i;
				try {

					if (!loading)
						return;
					final ListBoxItem item = new ListBoxItem();
					final ImageData imageData = getImageData(followedFriends[index]
							.getOwnerImageURL40());

					UIController.executeInUIThread(new Runnable() {
						public void run() {
							try {

								Image defaultImage = placeholderImage;
								if (imageData != null) {
									defaultImage = new Image(parent
											.getDisplay(), imageData);
								}

								// Unlike loadFollowing, these checks drop a row posted by this
								// loader if a reload cleared the flag before the row ran on the UI
								// thread.
								if (!loading)
									return;
								Image[] imgs = new Image[] { defaultImage };
								item.setHeadingIcons(imgs);

								String heading = followedFriends[index]
										.getName();
								item.setHeadingText(heading);

								String details = followedFriends[index]
										.getRecentArtists();
								item.setDetailText(details);

								// Update the friends in the list
								if (!loading)
									return;
								followedItems[index] = item;

								if (!loading)
									return;
								shown = null;
								listBox.setDataModel(followedItems);

							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					});

				} catch (Exception nested) {

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public MyFriendsUI getListener() {
		return this;
	}

	private static Friend[] fetchFollowedFriends() {

		Friend[] friends = null;
		try {

			SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
			Vector v = soundtrckrDAO.getFriendsFollowedStream();
			// An empty vector leaves friends null, the same result as a thrown exception.
			if (!v.isEmpty()) {
				friends = new Friend[v.size()];
				v.copyInto(friends);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return friends;
	}

	/**
	 * Shows only the items of the current list whose heading contains the
	 * search text; shown then keeps the person of each row.
	 */
	protected final void applyFilter() {

		// Matching ignores case and outer spaces: "  Ann " becomes "ann" and matches a heading
		// such as "Joanna".
		String search = this.searchText.getText().toLowerCase().trim();

		final ListBoxItem[] currentDataModel = (showingFollowing) ? this.followingItems
				: this.followedItems;

		// Nothing to filter before the current tab's loader has created its item array.
		if (currentDataModel == null)
			return;

		if (search.length() > 0) {

			Vector filteredVector = new Vector(currentDataModel.length);
			Vector people = new Vector(currentDataModel.length);
			for (int i = 0; i < currentDataModel.length; i++) {

				// Skips slots the loader has not filled yet.
				if (currentDataModel[i] == null)
					continue;

				String heading = currentDataModel[i].getHeadingText()
						.toLowerCase();

				int matchIndex = heading.indexOf(search);
				if (matchIndex != -1) {
					filteredVector.addElement(currentDataModel[i]);
					// Item i was built from friend i, so people stays parallel to filteredVector
					// and shown[j] is the friend of filtered row j.
					people.addElement(showingFollowing ? followingFriends[i]
							: followedFriends[i]);
				}
			}

			// adjust the filtered items

			ListBoxItem[] filteredAdapters = new ListBoxItem[filteredVector
					.size()];
			filteredVector.copyInto(filteredAdapters);
			shown = new Friend[people.size()];
			people.copyInto(shown);

			listBox.setDataModel(filteredAdapters);

		} else {

			// An empty search restores the full list of the current tab and turns index mapping
			// back to the friends array.
			shown = null;
			listBox.setDataModel(currentDataModel);
		}
	}

	private static Friend[] fetchFollowingFriends() {

		Friend[] friends = null;
		try {

			SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();

			Vector v = soundtrckrDAO.getFriendsFollowingStream();
			if (!v.isEmpty()) {
				friends = new Friend[v.size()];
				v.copyInto(friends);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		return friends;
	}

	public void widgetSelected(SelectionEvent e) {

		// Only the first selected index is used.
		int[] selection = this.listBox.getSelectionIndices();
		if (selection == null)
			return; // nothing to do if nothing is selected

		// The index is a row of the list as shown: of shown while filtered, else of the friends
		// array of the current tab.
		Friend selected = (shown != null) ? shown[selection[0]]
				: (showingFollowing) ? followingFriends[selection[0]]
				: followedFriends[selection[0]];

		// The selected friend is stored in the controller before the detail screen opens for it,
		// with this screen passed in.
		UIController.setFriend(selected);

		UIController.showPersonDetail(selected, getThis());
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		int[] selection = this.listBox.getSelectionIndices();
		// Same mapping as widgetSelected, but an empty selection array is also treated as no
		// selection.
		if (selection == null || selection.length == 0)
			return; // nothing to do if nothing is selected

		Friend selected = (shown != null) ? shown[selection[0]]
				: (showingFollowing) ? followingFriends[selection[0]]
				: followedFriends[selection[0]];

		UIController.setFriend(selected);
		UIController.showPersonDetail(selected, getThis());
	}

}
