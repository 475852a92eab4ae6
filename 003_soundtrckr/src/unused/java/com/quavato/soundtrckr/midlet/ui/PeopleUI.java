/*
 * Shows suggested friends in a multi-select list with a search field, marks the rows the user
 * picks with a check icon, and sends SMS invites to the marked friends. doLayout builds the
 * header, the follow and back buttons, the search field and an empty list. setFriends later hands
 * in the friends, and createList posts one row per friend to the UI thread, at most 30, each also
 * starting a download of that friend's picture. model and friends share positions; while the
 * search text is not empty, shown maps the rows on screen back to model positions. Invites read
 * the marks straight off the model's detail icons.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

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

public class PeopleUI extends SoundtrckrAbstractUI implements SelectionListener
{
	//Properties
	ImageButton back;
	ImageButton follow;
	Friend[] friends;
	Composite listComposite;
	ListBox list;
	protected ListBoxItem[] model;
	int[] shown; // the model position of each row while the list is filtered, else null
	/**
	 * Friend objects marked by taps; matched by equals when toggled.
	 */
	Vector selectedFriends = new Vector();

	Image check;
	TaskTip tip;
	Text sInput;
	/**
	 * Only feeds a debug print in selectFriends.
	 */
	int counter = 0;
	boolean firstTime = true;

	public PeopleUI(SoundtrckrMidlet midlet)
	{
		super(midlet);
	}

	/**
	 * Can be called from any thread: the tip is hidden through the UI thread, and createList posts
	 * its own UI work. A null or empty Vector leaves the list empty.
	 */
	public void setFriends(Vector friends)
	{
		UIController.executeInUIThread(
				new Runnable()
				{
					public void run()
					{
						if (tip != null)
							tip.setVisible(false);
					}
				});
		firstTime = true;
		if (friends == null || friends.isEmpty())
		{
			return;
		}

		this.friends = new Friend[friends.size()];
		friends.copyInto(this.friends);

		createList();
	}

	public void doLayout()
	{

		//Load check mark image before creating the list
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Finding Friends....");
		tip.setVisible(true);
		check = getImage("check.png");

		Label label = new Label(shell, SWT.CENTER);
		label.setImage(getImage("FollowPeople_header.png"));
		label.setBounds(0, 0, 157, 70);

		follow = new ImageButton(shell, "Follow-people-INACTIVE.png", "Unfollow-people-INACTIVE.png");
		follow.setBounds(156, 0, 95, 70);

		follow.addMouseListener(new MouseListener()
		{

			public void mouseDoubleClick(MouseEvent e)
			{

			}

			public void mouseDown(MouseEvent e)
			{
				follow.setPressed(true);

			}

			public void mouseUp(MouseEvent e)
			{
				follow.setPressed(false);
				// inviteFriends returns as soon as its thread starts, so the screen closes before
				// the invites are sent.
				inviteFriends();
				close();
			}

		});

		back = new ImageButton(shell, "Back-follow-INACTIVE.png", "Back-follow-DEPRESSED.png");
		back.setBounds(251, 0, 96, 70);

		back.addMouseListener(new MouseListener()
		{

			public void mouseDoubleClick(MouseEvent e)
			{
				System.err.println(" Button Double");

			}

			public void mouseDown(MouseEvent e)
			{
				back.setPressed(true);
				System.out.println("Pressed Stations in MyStation");

			}

			public void mouseUp(MouseEvent e)
			{
				back.setPressed(false);
				// Goes back to the invite settings screen, then closes this one.
				UIController.showInviteSettings(last);
				close();
			}

		});

		createHeaderEnd();


		// add listbox and textfield.
		sInput = new Text(shell, SWT.LEFT | SWT.SINGLE);
		sInput.setBounds(0, 80, 360, 55);
		sInput.setBackground(white);
		sInput.setForeground(black);
		sInput.setFont(getFont(8));
		// Each edit of the search text filters the list again.
		sInput.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				searchList();
			}
		});

		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));

		//Full Screen
		listComposite.setBounds(0, 80 + 60, 360, 500);

		shell.layout();

		// MULTI lets one selection event report several indices for selectFriends.
		list = new ListBox(listComposite, SWT.V_SCROLL | SWT.MULTI, 97);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));

		list.addSelectionListener(this);


		listComposite.layout();


	}

	/**
	 * Sends SMS invites for every row of the model that shows a check icon, with the name the row
	 * shows and the email of its friend. Runs off the UI thread because of the network call.
	 */
	protected void inviteFriends()
	{

		new Thread()
		{
			public void run()
			{
				//Invite Friends
				ListBoxItem[] items = model;
				if (items == null || items.length == 0) return;
				try
				{
					Vector friends = new Vector();
					for (int i = 0; i < items.length; i++)
					{
						// A row counts as chosen exactly when it has detail icons, which
						// selectFriends sets to the check icon or null. The name comes from the
						// row text and the email from friends at the same position.
						if (items[i].getDetailIcons() != null)
						{
							Friend f = new Friend();
							f.setName(items[i].getDetailText());
							f.setEmail(PeopleUI.this.friends[i].getEmail());
							friends.addElement(f);

						}
					}



					// A status of "Success" picks the one-friend or several-friends message by
					// count: 1 invite gives INVITE_SUCCESS_ONE, 3 give INVITE_SUCCESS_MORE. It
					// then waits two seconds and shows the sent footer on the UI thread; any other
					// String becomes an error alert with that text.
					Object status = UIController.getSoundtrckrDAO().sendSMSInvites(friends);
					Alert alert = null;
					if (status instanceof String)
					{
						if (status.equals("Success"))
						{
							if (friends.size() == 1)
								alert = new Alert(SoundtrckrConstants.INVITE_SUCCESS_TITLE, SoundtrckrConstants.INVITE_SUCCESS_ONE, null, AlertType.CONFIRMATION);
							else
								alert = new Alert(SoundtrckrConstants.INVITE_SUCCESS_TITLE, SoundtrckrConstants.INVITE_SUCCESS_MORE, null, AlertType.CONFIRMATION);
							Thread.sleep(2000);
							UIController.executeInUIThread(
									new Runnable()
									{
										public void run()
										{
											UIController.showAlert(SoundtrckrConstants.INVITE_FOOTER_SENT);
										}
									});

						} else
						{
							alert = new Alert(SoundtrckrConstants.INVITE_FAILED_TITLE, status.toString(), null, AlertType.ERROR);
						}
					}

					// If status is not a String, alert is still null here; the exception this
					// throws ends in the catch below, which shows the generic failure alert.
					alert.setTimeout(Alert.FOREVER);

					//Launch alert

					UIController.showAlert(alert);

				} catch (Exception e)
				{
					e.printStackTrace();
					UIController.showAlert(SoundtrckrConstants.INVITE_FAILED_TITLE, "Failed sending invite.", null, AlertType.ERROR);
				}


			}
		}.start();


	}

	/**
	 * Filters rows whose name (the detail text) contains the typed text, ignoring case and
	 * surrounding whitespace. An empty search restores the full model.
	 */
	protected void searchList()
	{
		// model is null if no friends have loaded yet.
		if (model == null) return;
		// Lower-cased and trimmed, so "  ANN " matches "Annie".
		String search = sInput.getText().toLowerCase().trim();

		if (search.length() > 0)
		{
			Vector filteredResults = new Vector(model.length);
			// shown is sized for the full model, but only its first filteredResults.size() entries
			// mean anything. For example, rows Ann, Bob and Annie with search "ann" display Ann
			// and Annie, with shown[0] = 0 and shown[1] = 2.
			shown = new int[model.length];

			for (int i = 0; i < model.length; i++)
			{
				// rows not built yet are null
				if (model[i] != null && model[i].getDetailText().toLowerCase().indexOf(search) != -1)
				{
					filteredResults.addElement(model[i]);
					shown[filteredResults.size() - 1] = i;
				}
			}

			ListBoxItem[] items = new ListBoxItem[filteredResults.size()];
			filteredResults.copyInto(items);
			list.setDataModel(items);
		} else
		{
			// With no filter, shown rows and model positions are the same, so the mapping is
			// dropped.
			shown = null;
			list.setDataModel(model);
		}
	}

	protected void createList()
	{
		if (friends == null) return;

		//create and redraw list items appropriately, at most 30 of them.
		final int length = friends.length > 30 ? 30 : friends.length;
		// The model has a slot for each of them; a slot stays null until its item is built.
		model = new ListBoxItem[length];
		for (int i = 0; i < length; i++)
		{
			final int index = i;
			try
			{

				// Each row is built on the UI thread with the placeholder picture, then its real
				// picture is requested.
				UIController.executeInUIThread(
						new Runnable()
						{
							public void run()
							{
								ListBoxItem item;

								item = new ListBoxItem();
								Image image = PeopleUI.this.getImage("missing_person.png");
								friends[index].setOwnerImage(image);
								item.setHeadingIcons(new Image[]{image});
								item.setDetailText(friends[index].getName());

								model[index] = item;
								getProfilePic(index);

								// through the search, so a filter stays
								searchList();


							}
						});

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}


	}

	/**
	 * Copies the DAO's suggested friends into an array, or returns null if the call throws.
	 */
	protected Friend[] getFriends()
	{

		try
		{
			Vector friends = UIController.getSoundtrckrDAO().getSuggestedFriends();
			Friend[] frnds = new Friend[friends.size()];
			friends.copyInto(frnds);
			return frnds;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On its own thread, sends each marked friend to the DAO and adds them to the current user
	 * when there is one. It then clears the marks and shows a confirmation on the UI thread. On
	 * any failure it only clears the marks, also on the UI thread.
	 */
	protected void addFriends()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					//Add friends
					if (selectedFriends.isEmpty()) return;

					Enumeration e = selectedFriends.elements();
					Friend f;
					while (e.hasMoreElements())
					{
						f = (Friend) e.nextElement();
						UIController.getSoundtrckrDAO().addFriend(f);
						if (UIController.getUser() != null) UIController.getUser().addFriend(f);
					}

					UIController.executeInUIThread(
							new Runnable()
							{
								public void run()
								{

									selectedFriends.removeAllElements();
									doSearch("");
									Alert al = new Alert(SoundtrckrConstants.FRIEND_UPDATED_TITLE,
											SoundtrckrConstants.FRIEND_UPDATED, null, AlertType.CONFIRMATION);
									UIController.showAlert(al);
								}
							});

				} catch (Exception e)
				{
					UIController.executeInUIThread(
							new Runnable()
							{
								public void run()
								{

									selectedFriends.removeAllElements();
								}
							});

					e.printStackTrace();

				}


			}
		}.start();


	}

	protected void doSearch(String text)
	{
	}

	/**
	 * Toggles the check icon and selection for each chosen index. Indices are rows of the list as
	 * shown; while it is filtered, shown maps them to positions in the full model, and the filter
	 * stays.
	 */
	protected void selectFriends()
	{
		int[] selected = list.getSelectionIndices();
		System.out.println("IN Select Friends " + counter++);
		if (selected == null) return;
		Image[] icons = new Image[]{check};

		for (int i = 0; i < selected.length; i++)
		{
			// Maps a shown row to its model position; with the example in searchList, tapping
			// shown row 1 toggles model and friends position 2.
			int index = shown != null ? shown[selected[i]] : selected[i];
			System.out.println("INDEX IS " + index);
			if (!selectedFriends.contains(friends[index]))
			{
				selectedFriends.addElement(friends[index]);
				model[index].setDetailIcons(icons);
			} else
			{
				selectedFriends.removeElement(friends[index]);
				model[index].setDetailIcons(null);
			}
		}

		// Sets the model again through the current filter, so the changed icons show and the
		// filter is kept.
		searchList();


	}

	/**
	 * Downloads the friend's picture on its own thread and swaps it into the row on the UI thread.
	 * If the download throws, the row keeps the placeholder.
	 */
	protected void getProfilePic(final int index)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					final Image image = UIController.downloadImage(friends[index].getImageURL());
					UIController.executeInUIThread(
							new Runnable()
							{
								public void run()
								{

									friends[index].setOwnerImage(image);
									model[index].setHeadingIcons(new Image[]{image});

								}
							});
				} catch (Exception e)
				{
					// keep the placeholder image
				}

			}
		}.start();
	}

	/**
	 * Every selection event toggles the marks of the reported indices.
	 */
	public void widgetSelected(SelectionEvent e)
	{
		selectFriends();
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		if (!firstTime)
		{
			selectFriends();
			firstTime = false;

		}
	}


}
