/*
 * Builds a screen for sharing a station with friends. doLayout builds the header, the share and
 * player buttons, a prompt and a multi-select list, then starts a background load of friends. Each
 * loaded friend becomes a list row on the UI thread, and a further thread fetches that friend's
 * picture. Tapping rows toggles friends in selectedFriends and shows a check icon. Releasing the
 * share button sends the chosen ids and the station off the UI thread, shows a message and closes
 * the screen.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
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

public class ShareUI extends SoundtrckrAbstractUI implements SelectionListener {
	ImageButton playerButton, shareButton;
	/**
	 * Indexes line up with the list rows and with friendItems, and selectFriends relies on that to
	 * map a row back to its Friend.
	 */
	Friend[] friends;
	private Composite friendsHolder;
	ListBox friendList;
	protected ListBoxItem[] friendItems;
	/**
	 * Holds the Friend objects currently checked; the UI thread and the share thread both use it,
	 * and it is emptied after each share and on each load.
	 */
	Vector selectedFriends = new Vector();
	private Image okSignImage;
	/**
	 * Passed to shareStation and named in the confirmation message.
	 */
	Station station;

	public ShareUI(SoundtrckrMidlet midlet, Station station) {
		super(midlet);
		this.station = station;
	}

	/**
	 * The fetch runs on its own thread so doLayout can return while friends load.
	 */
	public void populateFriends() {
		new Thread() {
			public void run() {
				loadFriends();
			}
		}.start();
	}

	/**
	 * Builds the share screen: header, action buttons, prompt text and the
	 * friend list.
	 */
	public void doLayout() {
		this.okSignImage = getImage("ok_sign.png");
		// create the header
		Label share_header = new Label(shell, SWT.CENTER);

		share_header.setImage(getImage("Share-header.png"));
		// Top edge of the button row, level with the header.
		int y = 0;
		int header_width = 143;
		int header_height = 70;

		share_header.setBounds(0, 0, header_width, header_height);

		// share button
		this.shareButton = new ImageButton(shell,
				"Share-action-INACTIVE.png",
				"Invite-action-DEPRESSED.png");

		// Starts at x 142 and is 91 wide, so it ends at 233, which is where the player button
		// begins.
		this.shareButton.setBounds(142, y, 91, header_height);

		this.shareButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent event) {
			}

			public void mouseDown(MouseEvent event) {
				shareButton.setPressed(true);
			}

			public void mouseUp(MouseEvent event) {
				shareButton.setPressed(false);

				// With nothing selected no share thread starts, but the message box and close
				// below still run.
				if (!selectedFriends.isEmpty()) {
					new Thread() {
						public void run() {
							// Read on the worker thread; the vector is cleared only after
							// shareStation returns.
							Enumeration enu = selectedFriends.elements();
							String elem = "";

							for (int i = 0; i < friends.length; i++) {
								System.out.println("Friends " + friends[i].getId()
										+ " " + friends[i].getName() + " " + i);

							}

							// comma-separated ids of the selected friends
							while (enu.hasMoreElements()) {
								Friend f = (Friend) enu.nextElement();
								System.out.println("Element " + f.getId());
								elem = elem + f.getId() + ",";

							}
							// Drops the trailing separator, so ids 7 and 9 give "7,9," and then
							// "7,9".
							if (elem.endsWith(","))
								elem = elem.substring(0, elem.length() - 1);

							UIController.shareStation(elem, station);

							// Cleared so that a later press does not send the same friends again.
							selectedFriends.removeAllElements();

						}
					}.start();

				}
				// Runs on the UI thread straight after starting the share thread and does not wait
				// for it to finish.
				TimedMessageBox msg = new TimedMessageBox(shell,
						SWT.ICON_INFORMATION);
				msg.setMessage("You have successfully share the "+station.getName()+" station.");
				msg.open();
				close();
			}
		});

		this.playerButton = new ImageButton(shell,
				"Share-player-INACTIVE.png",
				"Share-player-DEPRESSED.png");

		this.playerButton.setBounds(233, y, 114, header_height);
		this.playerButton.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent event) {
				System.err.println(" Button Double");
			}

			public void mouseDown(MouseEvent event) {
				playerButton.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			public void mouseUp(MouseEvent event) {
				playerButton.setPressed(false);
				// Switches to the player screen, then hides this shell.
				UIController.showPlayer();
				close();
			}
		});
		this.createHeaderEnd();
		Label share = new Label(shell, SWT.CENTER);
		share.setImage(getImage("Suggested-friends-searchbox.png"));
		Label sentence = new Label(shell, SWT.LEFT | SWT.WRAP);
		sentence.setText("Do you want to share what you are listening to with your Soundtracker friends?");
		sentence.setBackground(black);
		sentence.setFont(getFont(6, white));
		// Placed just below the 70-pixel-high button row.
		sentence.setBounds(0, 80, 360, 70);
		this.friendsHolder = new Composite(shell, SWT.NONE);
		

		this.friendsHolder.setLayout(new FillLayout(SWT.VERTICAL));
		// The list area starts at y 160 and fills the 510 pixels below the prompt.
		this.friendsHolder.setBounds(0, 160, 360, 510);

		shell.layout();
		
		this.friendList = new ListBox(this.friendsHolder, SWT.MULTI | SWT.V_SCROLL, 97);
	
		this.friendList.setBackground(new Color(shell.getDisplay(), 0, 0, 0));
		// Row taps are delivered to widgetSelected and widgetDefaultSelected on this object.
		this.friendList.addSelectionListener(this);
		this.friendsHolder.layout();
		// Called last because loadFriends writes into friendList, which has to exist first.
		this.populateFriends();

	}

	protected final void loadFriends() {
		// Picks left unshared on an earlier opening are forgotten, as the rows are built anew.
		selectedFriends.removeAllElements();
		// A null result, whether from an empty list or a failure, leaves the list empty.
		friends = fetchFriends();
		if (friends == null)
			return;
		
		// Sized for every friend, but only the first limit slots are filled.
		this.friendItems = new ListBoxItem[friends.length];
		// at most 20 friends are shown
		int limit = friends.length;
		if (limit > 20)
			limit = 20;
		for (int i = 0; i < limit; i++){
			// Copied into a final local so the anonymous Runnables and threads can capture it.
			final int index=i;
			try {	
			
				// Widgets and images are created on the UI thread, so each row is built there.
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						try {
							ListBoxItem itm = new ListBoxItem();
							// A placeholder picture until the real one has been downloaded.
							Image img=getImage("missing_person.png");
							friends[index].setOwnerImage(img);
							itm.setHeadingIcons(new Image[]{img});
							itm.setDetailText(friends[index].getName());
							friendItems[index] = itm;
							
							// fetch the friend's picture in the background
							new Thread(){
								public void run(){
									// With no picture URL the row keeps its placeholder.
									if (friends[index].getOwnerImageURL() == null)
										return;
									try {
										// The download happens on this worker thread; only the
										// Image itself is created on the UI thread.
										final ImageData imageData = getImageData(friends[index].getOwnerImageURL());
										UIController.executeInUIThread(new Runnable() {
											public void run() {
												try {
													Image img = new Image(shell.getDisplay(), imageData);
													friendItems[index]
															.setHeadingIcons(new Image[] { img });
													// The model is set again so the list redraws the row
													// with its new picture.
													friendList.setDataModel(friendItems);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
							friendList.setDataModel(friendItems);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}

			// Clears the widget's selection after each row is queued; the checked state lives in
			// selectedFriends and the detail icons.
			UIController.executeInUIThread(new Runnable() {
				public void run() {
					friendList.deselectAll();
				}
			});
		}
	}

	/**
	 * Copies the DAO's vector into an array and returns null for an empty result or any exception.
	 */
	private static Friend[] fetchFriends() {
		try {
			SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
			Vector friends = soundtrckrDAO.getFriendsFollowingStream();

			if (friends.isEmpty())
				return null;

			Friend[] arr = new Friend[friends.size()];
			friends.copyInto(arr);

			return arr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Counts calls only for the log line below.
	 */
	private int selectCount = 0;
	private void selectFriends(int[] index) {
		System.out.println("IN Select Friends " + selectCount++);
		if (index == null)
			return;
		// One array is shared by every checked row.
		Image[] ok_sign_arr = new Image[] { okSignImage };

		// toggle each friend's selection and its check mark
		for (int i = 0; i < index.length; i++) {
			int indx = index[i];
			System.out.println("INDEX IS " + indx);
			// Toggles the row: tapping row 2 once adds friends[2] and shows the check, and tapping
			// it again removes both.
			if (!this.selectedFriends.contains(friends[indx])) {
				this.selectedFriends.addElement(friends[indx]);
				this.friendItems[indx].setDetailIcons(ok_sign_arr);
			} else {
				this.selectedFriends.removeElement(friends[indx]);
				this.friendItems[indx].setDetailIcons(null);
			}
		}

		// The model is reapplied so the icon changes show.
		this.friendList.setDataModel(this.friendItems);

	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		System.out.println("Widget Selected");
		// All selected indices are read at once and handed to selectFriends.
		int[] indx = this.friendList.getSelectionIndices();
		for (int i = 0; i < indx.length; i++) {
			System.out.println("Widget Index " + indx[i]);

		}
		this.selectFriends(indx);

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
		System.out.println("Default Widget Selected");

		int[] indx = this.friendList.getSelectionIndices();
		for (int i = 0; i < indx.length; i++)
			System.out.println("Default Widget Index " + indx[i]);
		// Only row 0 is handled here; with no row selected there is nothing to toggle.
		if (indx.length > 0 && indx[0] == 0) {
			// A default selection toggles row 0 the same way a tap does.
			selectFriends(new int[] { 0 });

		}

	}

}
