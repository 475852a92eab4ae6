package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.PIMFacade;

import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.ercp.swt.mobile.MobileShell;
import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Screen listing address-book contacts. The user ticks entries and sends one invite email to all
 * ticked addresses.
 */
public class AddressBookInviteUI extends SoundtrckrAbstractUI implements SelectionListener {

	ListBox listBox;
	private TaskTip taskTip;
	private Text searchText;
	ImageButton backButton;
	private Composite friendsComposite;
	private int selectionCount = 0;
	private Image checkImage;
	ImageButton inviteButton;
	Friend[] friends;

	protected ListBoxItem[] listItems;
	/** While the list is filtered, the position in friends and listItems of each shown row; else null. */
	private int[] shown;
	Vector selectedFriends = new Vector();

	public AddressBookInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	/**
	 * Loads contacts and builds the list rows. The busy tip is hidden once the contacts are read,
	 * also when none was found.
	 */
	public void getFriends() {

		TaskTip taskTip = new TaskTip(shell, SWT.INDETERMINATE);
		this.taskTip = taskTip;
		taskTip.setText("Finding Contacts.....");
		taskTip.setVisible(true);

		Vector addressBook;
		// A null or empty result leaves friends unset, so no rows are built.
		if ((addressBook = PIMFacade.retriveContacts()) != null && !addressBook.isEmpty()) {
			this.friends = new Friend[addressBook.size()];
			addressBook.copyInto(this.friends);
			createListItems();
			taskTip.setVisible(false);
			return;
		}
		taskTip.setVisible(false);
	}

	/**
	 * The header strip is 70 pixels tall: label at x 0-159, invite at 158-251, back at 251-347.
	 * The search box sits below at y 80 and the list starts at y 140.
	 */
	public void doLayout() {

		this.checkImage = loadImage("check.png");

		Label browseLabel = new Label(this.shell, SWT.CENTER);
		browseLabel.setImage(loadImage("Suggested-friends-header.png"));
		browseLabel.setBounds(0, 0, 159, 70);

		inviteButton = new ImageButton(shell, "Invite-action-INACTIVE.png", "Invite-action-DEPRESSED.png");
		inviteButton.setBounds(158, 0, 93, 70);

		inviteButton.addMouseListener(new AddressBookInviteUI$1(this));

		backButton = new ImageButton(shell, "Back-invite-INACTIVE.png", "Back-invite-DEPRESSED.png");
		backButton.setBounds(251, 0, 96, 70);
		backButton.addMouseListener(new AddressBookInviteUI$2(this));

		addTitleBar();

		this.searchText = new Text(this.shell, SWT.SINGLE | SWT.LEFT);
		this.searchText.setBounds(0, 80, 360, 55);
		this.searchText.setBackground(white);
		this.searchText.setForeground(black);
		Font baseFont = getFont(8);
		this.searchText.setFont(baseFont);

		// Every keystroke refilters the list by contact name.
		this.searchText.addModifyListener(new AddressBookInviteUI$3(this));

		this.friendsComposite = new Composite(this.shell, 0);
		this.friendsComposite.setLayout(new FillLayout(SWT.VERTICAL));
		this.friendsComposite.setBounds(0, 140, 360, 500);
		// for forcing resize
		shell.layout();

		// Multi-select so several contacts can be ticked at once.
		this.listBox = new ListBox(this.friendsComposite, SWT.MULTI | SWT.V_SCROLL, 97);
		Color black = new Color(this.shell.getDisplay(), 0, 0, 0);
		this.listBox.setBackground(black);

		this.listBox.addSelectionListener(this);

		// for forcing repaint
		friendsComposite.layout();
	}

	/**
	 * Rows are built on the UI thread, one task per row, capped at 30. With 45 contacts, listItems
	 * has 30 slots, each null until its row is built.
	 */
	private void createListItems() {
		if (this.friends == null)
			return;
		final int loopLength;
		if (this.friends.length > 30)
			loopLength = 30;
		else
			loopLength = this.friends.length;
		this.listItems = new ListBoxItem[loopLength];

		int i = 0;
		while (i < loopLength) {
			final int index = i;
			try {
				UIController.executeInUIThread(new AddressBookInviteUI$4(this, index));
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
	}

	/**
	 * Case-insensitive substring match on the detail text, the contact's name. An empty or blank
	 * query restores the full list. Before any contact is listed there is nothing to filter.
	 */
	protected final void filterFriends() {
		if (this.listItems == null)
			return;
		String s = this.searchText.getText().toLowerCase().trim();
		if (s.length() > 0) {
			Vector vector = new Vector(this.listItems.length);
			this.shown = new int[this.listItems.length];
			for (int i = 0; i < this.listItems.length; i++) {
				// rows not built yet are skipped
				if (this.listItems[i] == null)
					continue;
				String s1 = this.listItems[i].getDetailText().toLowerCase();
				if (s1.indexOf(s) != -1) {
					this.shown[vector.size()] = i;
					vector.addElement(this.listItems[i]);
				}
			}
			ListBoxItem listBoxItems[] = new ListBoxItem[vector.size()];
			vector.copyInto(listBoxItems);
			this.listBox.setDataModel(listBoxItems);
		} else {
			this.shown = null;
			this.listBox.setDataModel(this.listItems);
		}
	}

	/**
	 * Selection indices are rows of the list as shown; while it is filtered, shown maps them to
	 * positions in friends and listItems.
	 */
	public void widgetSelected(SelectionEvent event) {
		toggleSelection(listBox.getSelectionIndices());
	}

	/**
	 * A default selection toggles only when the first selected index is 0, and not with nothing
	 * selected.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		int[] selectedItems = listBox.getSelectionIndices();
		if (selectedItems.length > 0 && selectedItems[0] == 0)
			toggleSelection(new int[] { 0 });
	}

	/**
	 * Each index flips its contact into or out of selectedFriends and shows or clears the check
	 * icon. The model is then reapplied through the search filter.
	 */
	private void toggleSelection(int[] indices) {

		System.out.println("IN Select Friends " + this.selectionCount++);
		if (indices == null)
			return;

		Image[] detailImages = { this.checkImage };
		for (int i = 0; i < indices.length; i++) {
			int index = shown == null ? indices[i] : shown[indices[i]];

			System.out.println("INDEX IS " + index);

			// Vector.contains uses equals, so two equal Friend objects count as one selection.
			if (!selectedFriends.contains(friends[index])) {
				selectedFriends.addElement(friends[index]);
				this.listItems[index].setDetailIcons(detailImages);
			} else {
				selectedFriends.removeElement(friends[index]);
				this.listItems[index].setDetailIcons(null);
			}
		}

		filterFriends();
	}

	// access helpers for the listener classes
	static SoundtrckrAbstractUI parentUIOf(AddressBookInviteUI ui) {
		return ui.parentUI;
	}

	static Image loadImageFor(AddressBookInviteUI ui, String name) {
		return ui.loadImage(name);
	}

	static MobileShell shellOf(AddressBookInviteUI ui) {
		return ui.shell;
	}
}
