/*
 * Shows a searchable, multi-select list of the user's Facebook friends and sends invitations to
 * the chosen ones. doLayout builds the header buttons, search field and list and shows a busy tip.
 * getFriends then fetches the friends on a background thread, and createList turns them into list
 * items through UI-thread tasks. Each edit of the search field refilters through searchList, each
 * selection event rebuilds selectedFriends from the visible indices, and the Invite button asks
 * for confirmation before inviting each selected friend on another thread. doLayout has to run
 * before the queued list tasks, because they read sInput, list and tip.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.facebook.api.FBfriend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.SPlayer;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.FacebookFacade;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FacebookInviteUI extends SoundtrckrAbstractUI implements
		SelectionListener {

	ImageButton back;
	ImageButton invite;

	/**
	 * Friends in the order the facade returned them; model slots and the indices of the unfiltered
	 * list line up with this array one to one.
	 */
	FBfriend[] friends;
	Composite listComposite;
	ListBox list;
	/**
	 * Null until createList runs on the fetch thread; after that it holds one slot per friend, and
	 * each slot stays null until its UI task fills it.
	 */
	protected ListBoxItem[] model;
	/**
	 * Matches for the current search text, in model order; selectFriends maps visible indices
	 * through it while a filter is on.
	 */
	ListBoxItem[] resultModel;
	/**
	 * Cleared and refilled on every selection event; inviteFriends reads it for the confirmation
	 * text and again on the sending thread.
	 */
	Vector selectedFriends = new Vector();
	Image check;

	Text sInput;

	int counter = 0;

	boolean firstTime = true;

	public FacebookInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	public void getFriends() {

		firstTime = true;
		// The fetch runs off the UI thread so the busy tip keeps animating, and any widget work
		// from here is handed to executeInUIThread.
		new Thread() {
			public void run() {

				Vector vFriends = FacebookFacade.getFriendsList();

				// On a failed fetch only the tip is hidden; friends and model are left untouched,
				// so a first attempt leaves the list empty.
				if (vFriends == null) {
					System.out.println("Vfriends is null");

					UIController.executeInUIThread(new Runnable() {

						public void run() {
							if (tip != null) {
								tip.setVisible(false);
							}
						}
					});

					return;
				}

				System.out.println("vfriends size " + vFriends.size());

				friends = new FBfriend[vFriends.size()];

				for (int i = 0; i < friends.length; i++) {

					friends[i] = (FBfriend) vFriends.elementAt(i);

				}

				createList();

			}
		}.start();

	}

	public void doLayout() {

		// Indeterminate busy tip, shown at the end of this method and hidden either by the failure
		// path in getFriends or by the last task createList queues.
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Finding Facebook Friends...");
		check = getImage("check.png");
		Label header = new Label(shell, SWT.CENTER);
		header.setImage(getImage("Suggested-friends-header.png"));
		header.setBounds(0, 0, 159, 70);

		invite = new ImageButton(shell, "Invite-action-INACTIVE.png",
				"Invite-action-DEPRESSED.png");
		// Header fills x 0 to 159, Invite 158 to 251 and Back 251 to 347 along the top 70 pixels.
		invite.setBounds(158, 0, 93, 70);

		invite.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {
				invite.setPressed(true);

			}

			// The action fires on release, after the unpressed image is restored.
			public void mouseUp(MouseEvent e) {
				invite.setPressed(false);
				inviteFriends();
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

			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				// Goes back to the player when that is where the user came from; otherwise it
				// reopens invite settings and passes last on.
				if (last instanceof SPlayer) {
					UIController.showPlayer();
				} else {
					UIController.showInviteSettings(last);
				}

				close();
			}
		});

		createHeaderEnd();
		Label searchbox = new Label(shell, SWT.CENTER);
		searchbox.setImage(getImage("Suggested-friends-searchbox.png"));
		sInput = new Text(shell, SWT.LEFT | SWT.SINGLE);
		sInput.setBounds(0, 80, 360, 55);
		sInput.setBackground(white);
		sInput.setForeground(black);
		sInput.setFont(getFont(8));
		sInput.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent arg0) {
				searchList();
			}

		});

		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		listComposite.setBounds(0, 140, 360, 500);

		shell.layout();
		// SWT.MULTI lets several friends be selected at once for one invite.
		list = new ListBox(listComposite, SWT.MULTI | SWT.V_SCROLL, 65);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));
		list.addSelectionListener(this);
		listComposite.layout();

		tip.setVisible(true);
	}

	/**
	 * Builds one ListBoxItem per friend at the same index. Each item is made and the model is
	 * pushed again, through the search so a filter stays, inside its own UI-thread task, so the
	 * list fills in step by step and, until every task has run, slots that are not yet filled are
	 * still null.
	 */
	protected void createList() {
		if (friends == null) {
			System.out.println("Friends array is null");
			return;
		}

		// Allocated before any item task is queued, so searchList can run while some slots are
		// still null.
		model = new ListBoxItem[friends.length];

		for (int i = 0; i < friends.length; i++) {
			final int p = i;

			try {

				UIController.executeInUIThread(new Runnable() {

					public void run() {

						ListBoxItem t = new ListBoxItem();

						String name = friends[p].getName();
						System.out.println(name);

						t.setDetailText(name);

						model[p] = t;
						searchList();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Queued after every item task, so it is handled after the tasks that build the items.
		UIController.executeInUIThread(new Runnable() {

			public void run() {
				if (tip != null) {
					tip.setVisible(false);
				}
			}
		});

	}

	protected void inviteFriends() {

		Enumeration e = selectedFriends.elements();
		// Names are joined with a leading space, so selecting Ann and Bob gives " Ann Bob". With
		// nothing selected, the dialog still opens and names nobody.
		String tmp = "";
		while (e.hasMoreElements()) {

			FBfriend f = (FBfriend) e.nextElement();
			tmp = tmp + " " + f.getName();

		}

		ConfirmBox c = new ConfirmBox(shell, 0);
		c.setText("Invite Friends on Facebook");
		c.setMessage("Do you want to send this message to " + tmp);

		// A false result from open means the user declined, and nothing is sent.
		if (!c.open()) {
			return;
		}

		// Each selected friend gets one inviteFriend call and one analytics event, in selection
		// order.
		new Thread() {

			public void run() {

				Enumeration e = selectedFriends.elements();

				while (e.hasMoreElements()) {

					FBfriend f = (FBfriend) e.nextElement();

					FacebookFacade.inviteFriend(f);
					UIController.getSoundtrckrDAO().logGoogleAnalytics("Invite",
							"InviteFacebook", "None");
				}
			}
		}.start();
	}

	protected void searchList() {

		// friends not loaded yet
		if (model == null) {
			return;
		}

		// Matching ignores case and uses substring search, so "an" matches both "Ann" and "Dan".
		// Text that is only spaces counts as empty and restores the full model.
		String text = sInput.getText().toLowerCase().trim();

		if (text.length() > 0) {

			Vector tmp = new Vector(model.length);

			for (int i = 0; i < model.length; i++) {

				// slots not filled yet are null
				if (model[i] != null && model[i].getDetailText().toLowerCase().indexOf(text) != -1) {
					tmp.addElement(model[i]);
				}
			}

			resultModel = new ListBoxItem[tmp.size()];

			tmp.copyInto(resultModel);
			list.setDataModel(resultModel);

		} else {
			list.setDataModel(model);
		}
	}

	/**
	 * Replaces the selection with the friends at the given visible indices. With no search text
	 * (as searchList reads it, trimmed) the indices go straight into friends; with search text
	 * they go through resultModel and a lookup by name.
	 */
	protected void selectFriends(int[] indices) {

		selectedFriends.removeAllElements();

		if (indices == null) {
			return;
		}

		for (int i = 0; i < indices.length; i++) {

			int p = indices[i];

			// The filter state is checked for every index, and the check trims the text the same
			// way searchList does.
			if (sInput.getText().trim().length() == 0) {
				selectedFriends.addElement(friends[p]);
			} else {

				// we have a filtered list

				String name = resultModel[p].getDetailText();

				// When two friends share a name, the lookup returns the first of them in friends
				// order.
				FBfriend f = getFriendByName(name);
				selectedFriends.addElement(f);

			}

		}

	}

	protected void getProfilePic(int i) {

	}

	/**
	 * Linear scan with an exact, case-sensitive name comparison; it returns the first match, or
	 * null when no name matches.
	 */
	public FBfriend getFriendByName(String name) {

		FBfriend tmp = null;

		for (int i = 0; i < friends.length; i++) {

			if (friends[i].getName().equals(name)) {

				tmp = friends[i];
				break;
			}
		}

		return tmp;
	}

	public void widgetSelected(SelectionEvent arg0) {

		// Every selection change replaces the whole selectedFriends list with the current visible
		// selection.
		selectFriends(list.getSelectionIndices());

	}

	public void widgetDefaultSelected(SelectionEvent arg0) {
		int[] indices = list.getSelectionIndices();
		// Only re-selects when the first selected index is 0; with nothing selected it does nothing.
		if (indices.length > 0 && indices[0] == 0) {
			selectFriends(new int[] { 0 });
		}
	}

	/**
	 * Returns true only when an element matches t on both a case-insensitive name and an equal id.
	 * Any exception, such as a null vector, a null name or an element that is not an FBfriend,
	 * yields false.
	 */
	public boolean vectorContainsFriend(Vector vFollow, FBfriend t) {

		try {

			if (vFollow.isEmpty()) {
				return false;
			}

			else {
				Enumeration e = vFollow.elements();
				while (e.hasMoreElements()) {

					FBfriend f = (FBfriend) e.nextElement();
					if (f.getName().equalsIgnoreCase(t.getName())
							&& f.getId().equals(t.getId())) {
						return true;
					}
				}
			}

		} catch (Exception e) {
			return false;
		}

		return false;
	}

}
