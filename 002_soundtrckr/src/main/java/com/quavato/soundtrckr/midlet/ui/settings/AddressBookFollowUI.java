/*
 * Lists users returned by the DAO, lets the user filter them by name and toggle a check mark on
 * each, and on Follow adds every checked user as a friend before showing the address-book invite
 * screen. Users arrive either through getFriends on a background thread or directly through
 * setFriends, and both go through createList. createList posts one runnable per row to the UI
 * thread, and each row re-applies the filter so the list grows as rows are built. friends, model
 * and shown stay aligned: model[i] is the row for friends[i], and shown maps displayed rows back
 * to that position while a filter is active.
 */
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
 * Allows the user to search for people that uses soundtrckr within their address book.
 */
public class AddressBookFollowUI extends SoundtrckrAbstractUI implements SelectionListener {

	ImageButton back;

	ImageButton follow;

	Friend[] friends;

	Composite listComposite;

	ListBox list;

	protected ListBoxItem[] model;

	int[] shown; // the model position of each row while the list is filtered, else null

	/**
	 * Friend objects currently checked; selectFriends toggles them, and createList clears them
	 * because they belong to the previous list.
	 */
	Vector selectedFriends = new Vector();

	Image check;

	Text sInput;
	TaskTip tip;

	int counter = 0;

	boolean firstTime = true;

	public AddressBookFollowUI(SoundtrckrMidlet midlet) {
		super(midlet);

	}

	/**
	 * The task tip is created but not shown here. A null or empty vector returns before friends is
	 * replaced, so any earlier list stays in place.
	 */
	public void setFriends(Vector tempFriends) {
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Adding Friends...");
		firstTime = true;
		
		if (tempFriends == null || tempFriends.isEmpty()) {
			return;
		}
		friends = new Friend[tempFriends.size()];
		tempFriends.copyInto(friends);
		createList();
	}

	/**
	 * findUsers runs off the UI thread so the screen is not blocked. Only the row building inside
	 * createList is posted back to the UI thread.
	 */
	public void getFriends() {
		new Thread() {
			public void run() {
				Vector tempFriends = UIController.getSoundtrckrDAO()
						.findUsers();

				if (tempFriends == null || tempFriends.isEmpty()) {
					System.out.println("NO INFO FOR Adress book friends");
					return;
				}

				friends = new Friend[tempFriends.size()];
				tempFriends.copyInto(friends);
				createList();
			}
		}.start();
	}

	/**
	 * searchList reads sInput and list, and createList's rows call searchList, so doLayout must
	 * run before any friends are set.
	 */
	public void doLayout() {

		int xValue = 0, yValue = 0;

		check = getImage("check.png");

		Label l = new Label(shell, SWT.CENTER);
		
		l.setImage(getImage("FollowPeople_header.png"));
		l.setBounds(xValue, yValue, 157, 70);

		follow = new ImageButton(shell, "Follow-people-INACTIVE.png",
				"Follow-people-DEPRESSED.png");
		follow.setBounds(156, 0, 95, 70);

		follow.addMouseListener(new MouseListener() {


			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {
				follow.setPressed(true);

			}

			// Adds the checked users, then switches to the invite screen passing last. This screen
			// is not closed here.
			public void mouseUp(MouseEvent e) {
				follow.setPressed(false);
				inviteFriends();
				UIController.showAddressBookInviteUI(last);
			}

		});

		back = new ImageButton(shell, "Back-follow-INACTIVE.png",
				"Back-follow-DEPRESSED.png");
		back.setBounds(251, 0, 96, 70);

		back.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				System.err.println(" Button Double");

			}

			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				UIController.showAddressBookInviteUI(last);
				close();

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
		// Every edit re-filters the list.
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

		// MULTI lets several rows be selected at once, so widgetSelected receives every selected
		// row index.
		list = new ListBox(listComposite, SWT.V_SCROLL | SWT.MULTI, 97);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));

		list.addSelectionListener(this);
		listComposite.layout();
	}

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

		// For example, 45 users give a model of 30 slots, and friends 30 to 44 never get a row.
		for (int i = 0; i < j; i++) {
			// The loop index is copied into a final local so the runnable can use it.
			final int index = i;

			try {
				UIController.executeInUIThread(new Runnable() {

					public void run() {
						try {

							ListBoxItem toAdd = new ListBoxItem();
							Image pic = getImage("missing_person.png");

							// The placeholder is also stored on the Friend, not just on the row.
							friends[index].setOwnerImage(pic);

							toAdd.setHeadingIcons(new Image[] { pic });
							toAdd.setDetailText(friends[index].getName());

							model[index] = toAdd;
							// Starts only after model[index] is set, because the picture callback
							// writes into model[position].
							getProfilePic(index);
							// The model is set again after every row, through the search so a
							// filter stays, so rows appear as they are built.
							searchList();

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each checked Friend is passed to addFriend in the order it was checked. Any exception ends
	 * the loop silently, and the tip is then left as it was.
	 */
	protected void inviteFriends() {
		try {
			Enumeration enumeration=selectedFriends.elements();
			Friend temp;
			while(enumeration.hasMoreElements()){
				temp = (Friend) enumeration.nextElement();
				System.out.println ("Adding "+temp.getName());
				UIController.getSoundtrckrDAO().addFriend(temp);
			}
			tip.setVisible(false);
		} catch (Exception e) {
		}
	}

	/**
	 * The match is a case-insensitive substring test on the trimmed input. For example, "an"
	 * against Anna, Bob and Dan gives rows [Anna, Dan] with shown starting 0, 2. Empty input shows
	 * the whole model.
	 */
	protected void searchList() {
		if (model == null) {
			return;
		}
		String input = sInput.getText().toLowerCase().trim();
		if (input.length() > 0) {
			Vector results = new Vector(model.length);
			// shown is sized to the whole model, but only its first results.size() entries are
			// meaningful.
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

	protected void selectFriends(int[] indices) {
		System.out.println("IN Select Friends " + counter++);
		if (indices == null) {
			return;
		}

		// A single icon array is shared by every row checked in this call.
		Image[] images = { check };
		for (int i = 0; i < indices.length; i++) {
			int index = shown != null ? shown[indices[i]] : indices[i];
			System.out.println("INDEX IS " + index);
			// The indices are rows of the list as shown; while it is filtered, shown maps them to
			// positions in friends and model, and the filter stays.
			if (!selectedFriends.contains(friends[index])) {
				selectedFriends.addElement(friends[index]);
				model[index].setDetailIcons(images);

			} else {
				selectedFriends.removeElement(friends[index]);
				model[index].setDetailIcons(null);
			}
		}
		// The data model is set again so the changed detail icons appear, while the current filter
		// is kept.
		searchList();
	}

	/**
	 * The image data is fetched on a new thread. The Image is then built and put into the row on
	 * the UI thread, where widget updates are made.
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

		// Hands every currently selected row to selectFriends.
		selectFriends(list.getSelectionIndices());
	}

	public void widgetDefaultSelected(SelectionEvent se) {
		// A default selection toggles only when the first selected index is 0; with nothing
		// selected it does nothing.
		int[] indices = list.getSelectionIndices();
		if (indices.length > 0 && indices[0] == 0) {
			selectFriends(new int[] { 0 });
		}

	}
}
