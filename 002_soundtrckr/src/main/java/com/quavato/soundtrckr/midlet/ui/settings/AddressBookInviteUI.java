/*
 * Lists contacts from the phone's address book and lets the user filter them by name and toggle a
 * check mark on each. On Invite, one e-mail invite goes to all checked addresses, an analytics
 * event is logged, and the screen returns to the invite settings and closes. As in the follow
 * screen, friends, model and shown stay aligned. Rows are built one per runnable on the UI thread,
 * and each row re-applies the filter. Rows here keep the placeholder picture, because createList
 * does not request profile pictures.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.PIMFacade;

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
 * Sends out invites to people chosen within a contact list to join the
 * soundtrckr community.
 */
public class AddressBookInviteUI extends SoundtrckrAbstractUI implements SelectionListener {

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

	TaskTip tip;

	int counter = 0;

	boolean firstTime = true;

	public AddressBookInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);

	}

	/**
	 * Contacts are read on the calling thread while the tip is shown. With no contacts the method
	 * returns, and friends and model keep their earlier values.
	 */
	public void getFriends() {
		// get our friends
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Finding Contacts...");
		tip.setVisible(true);

		Vector tempFriends = PIMFacade.retriveContacts();
		
		// nothing to list without contacts
		if (tempFriends == null || tempFriends.isEmpty()) {
			return;
		}

		friends = new Friend[tempFriends.size()];
		tempFriends.copyInto(friends);
		createList();
		tip.setVisible(false);
	}

	public void doLayout() {

		int xValue = 0, yValue = 0;

		check = getImage("check.png");

		Label l = new Label(shell, SWT.CENTER);
		l.setImage(getImage("Suggested-friends-header.png"));
		l.setBounds(xValue, yValue, 159, 70);

		invite = new ImageButton(shell, "Invite-action-INACTIVE.png",
				"Invite-action-DEPRESSED.png");
		invite.setBounds(158, 0, 93, 70);

		invite.addMouseListener(new MouseListener() {


			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {
				invite.setPressed(true);

			}

			// Sends invites to the checked contacts, shows the invite settings for last, then
			// closes this screen.
			public void mouseUp(MouseEvent e) {
				invite.setPressed(false);
				inviteFriends();
				UIController.showInviteSettings(last);
				
				close();
			}

		});

		back = new ImageButton(shell, "Back-invite-INACTIVE.png",
				"Back-invite-DEPRESSED.png");
		back.setBounds(251, 0, 96, 70);

		back.addMouseListener(new MouseListener() {


			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {
				back.setPressed(true);

			}

			// Unlike Invite, Back shows the invite settings without calling close.
			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				UIController.showInviteSettings(last);
			}

		});

		createHeaderEnd();

		xValue = 0;
		yValue = 80;
		sInput = new Text(shell, SWT.LEFT | SWT.SINGLE);
		sInput.setBounds(xValue, yValue, 360, 55);
		sInput.setBackground(white);
		sInput.setForeground(black);
		sInput.setFont(getFont(8));
		sInput.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				searchList();
			}
		});

		xValue = 0;
		yValue = yValue + 60;

		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		listComposite.setBounds(xValue, yValue, 360, 500);

		shell.layout();

		list = new ListBox(listComposite, SWT.V_SCROLL | SWT.MULTI, 97);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));

		list.addSelectionListener(this);
		listComposite.layout();
	}

	/**
	 * Builds at most 30 rows, one per runnable posted to the UI thread. It also clears the checked
	 * contacts, since they refer to the previous list.
	 */
	protected void createList() {
		if (friends == null) {
			return;
		}
		selectedFriends.removeAllElements();

		// only the first 30 entries are shown, and model has a slot for each of them
		int j = friends.length;
		if (j > 30)
			j = 30;
		model = new ListBoxItem[j];

		for (int i = 0; i < j; i++) {
			final int index = i;

			try {
				UIController.executeInUIThread(new Runnable() {

					public void run() {
						try {
							ListBoxItem toAdd = new ListBoxItem();
							Image pic = getImage("missing_person.png");

							friends[index].setOwnerImage(pic);

							toAdd.setHeadingIcons(new Image[] { pic });
							toAdd.setDetailText(friends[index].getName());

							// The row must be stored before searchList, which skips null slots and
							// passes the model on.
							model[index] = toAdd;
							searchList();

						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The early return keeps the substring below from being given -1 when there is no address. For
	 * example, addresses a and b build "a,b,", and the trailing comma is cut to give "a,b". Any
	 * failure is printed and the event is not logged.
	 */
	protected void inviteFriends() {

		if (selectedFriends.isEmpty()) {
			return;
		}

		try {
			Enumeration e = selectedFriends.elements();
			Friend currentFriend;
			String emailAddresses = "";
			while (e.hasMoreElements()) {
				currentFriend = (Friend) e.nextElement();
				emailAddresses += (currentFriend.getEmail() + ",");
			}
			
			UIController.sendInviteEmail(emailAddresses.substring(0,
							emailAddresses.length() - 1));

			// log that an invite email was sent through the address book
			UIController.logGoogleAnalytics("Invite", "InviteAddressBook", "None");

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Filters rows by case-insensitive substring of the trimmed input, rebuilding shown for the
	 * matches. Empty input clears shown and shows the whole model.
	 */
	protected void searchList() {
		if (model == null) {
			return;
		}
		String input = sInput.getText().toLowerCase().trim();
		if (input.length() > 0) {
			Vector results = new Vector(model.length);
			shown = new int[model.length];
			for (int i = 0; i < model.length; i++) {
				// rows not built yet are null
				if (model[i] != null && model[i].getDetailText() != null
						&& model[i].getDetailText().toLowerCase().indexOf(input) != -1) {
					results.addElement(model[i]);
					shown[results.size() - 1] = i;
				}
			}
			ListBoxItem[] filteredModel = new ListBoxItem[results.size()];
			results.copyInto(filteredModel);
			list.setDataModel(filteredModel);
		} else {
			shown = null;
			list.setDataModel(model);
		}
	}

	/**
	 * Toggles selection and the check icon; indices are rows of the list as shown, and while it is
	 * filtered shown maps them to model positions, which match friends position for position.
	 */
	protected void selectFriends(int[] indices) {
		System.out.println("IN Select Friends " + counter++);
		if (indices == null) {
			return;
		}

		// A single check icon array is shared by every row checked in this call; a checked row
		// selected again is unchecked.
		Image[] images = { check };
		for (int i = 0; i < indices.length; i++) {
			int index = shown != null ? shown[indices[i]] : indices[i];
			System.out.println("INDEX IS " + index);
			if (!selectedFriends.contains(friends[index])) {
				selectedFriends.addElement(friends[index]);
				model[index].setDetailIcons(images);

			} else {
				selectedFriends.removeElement(friends[index]);
				model[index].setDetailIcons(null);
			}
		}
		// Setting the data model again makes the icon changes visible and keeps the filter.
		searchList();
	}

	/**
	 * Fetches the contact's picture off the UI thread, then swaps it into row position on the UI
	 * thread. model[position] must already exist.
	 */
	protected void getProfilePic(final int position) {
		new Thread() {
			public void run() {

				final ImageData imageData = getImageData(friends[position]
						.getOwnerImageURL());

				UIController.executeInUIThread(new Runnable() {
					public void run() {
						Image image = new Image(shell.getDisplay(), imageData);
						Image[] images = { image };
						model[position].setHeadingIcons(images);
						searchList();
					}
				});
			}
		}.start();
	}

	public void widgetSelected(SelectionEvent se) {
		selectFriends(list.getSelectionIndices());
	}

	/**
	 * A default selection acts only when the first selected row is 0, and then toggles just that
	 * row.
	 */
	public void widgetDefaultSelected(SelectionEvent se) {
		int[] indices = list.getSelectionIndices();
		if (indices.length > 0 && indices[0] == 0) {
			selectFriends(new int[] { 0 });
		}

	}
}
