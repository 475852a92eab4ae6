/*
 * Shows the signed-in user's own stations as a list and lets them play a station or delete several
 * at once. doLayout builds the header, the edit toggle, the stations button and an empty ListBox,
 * and it must run before showStations, because createList uses list and tip. A loader thread
 * fetches the stations and posts each finished row to the UI thread through
 * UIController.executeInUIThread. The edit toggle decides what a tap does: in edit mode it marks
 * rows with a check icon in selectedStations, otherwise it plays the station. Leaving edit mode
 * deletes the marked stations, after a confirmation, and reloads the list.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageToggleButton;
import com.quavato.soundtrckr.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.ercp.swt.mobile.TaskTip;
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

/**
 * Stations
 */
public class MyStationsUI extends SoundtrckrAbstractUI implements SelectionListener
{
	protected ImageButton station;
	protected ImageToggleButton edit;
	protected Composite listComposite;
	protected ListBox list;
	protected Station[] stations;
	protected ListBoxItem[] model;
	/**
	 * Station objects marked while editing; contains and removeElement match them by equals, so a
	 * tap toggles the same station in and out.
	 */
	protected Vector selectedStations = new Vector();
	/**
	 * True while in edit mode; each release of the edit button flips it.
	 */
	protected boolean editing = false;
	TaskTip tip;

	Image check;
	boolean firstTime = true;
	/**
	 * The station last handed to the player; playStation ignores a tap on a station with the same
	 * name.
	 */
	Station selectedStation;

	public MyStationsUI(SoundtrckrMidlet midlet)
	{
		super(midlet);
	}

	public void showStations()
	{
		createList();
	}

	public void doLayout()
	{
		//Load images

		check = getImage("check.png");

		// stations header
		//Add Tip
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Finding stations....");
		tip.setVisible(true);

		Label label = new Label(shell, SWT.CENTER);
		label.setImage(getImage("MyStations-header.png"));
		label.setBounds(0, 0, 140, 70);

		edit = new ImageToggleButton(shell,
				"Edit-button-INACTIVE.png",
				"Edit-button-DEPRESSED.png",
				"Done-mystations-INACTIVE.png",
				"Done-mystations-DEPRESSED.png");
		edit.setBounds(139, 0, 96, 70);
		edit.addMouseListener(new MouseListener()
		{

			public void mouseDoubleClick(MouseEvent e)
			{

			}

			public void mouseDown(MouseEvent e)
			{
				edit.setPressed(true);

			}

			public void mouseUp(MouseEvent e)
			{
				edit.setPressed(false);
				// The deletion runs before the mode flips, so it happens on the tap that leaves
				// edit mode; a cancelled confirmation still ends edit mode.
				if (editing)
				{
					//remove stations from list
					removeStations();
				}
				if (editing)
					editing = false;
				else
					editing = true;

				// Swaps the button images so they match the new value of editing.
				edit.toggleButton();

			}

		});
		station = new ImageButton(shell, "Stations-music-button-INACTIVE.png", "Stations-music-button-DEPRESSED.png");
		station.setBounds(235, 0, 112, 70);
		station.addMouseListener(new MouseListener()
		{

			public void mouseDoubleClick(MouseEvent e)
			{

			}

			public void mouseDown(MouseEvent e)
			{
				station.setPressed(true);

			}

			public void mouseUp(MouseEvent e)
			{
				station.setPressed(false);
				close();
				UIController.showStations();

			}

		});

		createHeaderEnd();

		/*Contained listbox*/
		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));

		//Fullscreen
		listComposite.setBounds(0, 71, 360, 598 - 29);

		shell.layout();

		list = new ListBox(listComposite, SWT.V_SCROLL | SWT.SINGLE, 98);
		list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));
		list.setFont(getFont(4));

		listComposite.layout();

	}

	protected void createList()
	{
		// load the stations and their images in the background
		new Thread()
		{
			public void run()
			{

				try
				{
					// getStations runs on this loader thread, so the network call does not block
					// the UI; it returns null on failure.
					stations = getStations();

					// The tip is hidden once loading finishes, whether or not stations came back.
					UIController.executeInUIThread(
							new Runnable()
							{
								public void run()
								{
									tip.setVisible(false);
								}
							});

					if (stations == null)
						return;

					final int N = stations.length;

					model = new ListBoxItem[N];
					// After a deletion removes every station, this replaces the old rows with the
					// empty model.
					if (N == 0) // no station is left: the list shows no rows
						UIController.executeInUIThread(
								new Runnable()
								{
									public void run()
									{
										list.setDataModel(model);
									}
								});

					// Populate list items appropriately.
					for (int i = 0; i < stations.length; i++)
					{
					    // The Runnable below reads this value, so it is final.
					    final int index = i;
							// Every station in this list gets the current user as its owner.
							User u =UIController.getUser();
							stations[index].setOwner(u);


							// The image download also runs on the loader thread; id is null when
							// nothing loaded.
							final ImageData id = getImageData(stations[index].getStationImageURL());

							if (i == 0)
							{
								stations[index].setOwner(u);
							}

						// Each row is built on the UI thread, in list order, and the whole model
						// is set again, so rows appear one at a time.
						UIController.executeInUIThread(
								new Runnable()
								{
									public void run()
									{
										ListBoxItem item;

										item = new ListBoxItem();
										// A station whose image did not load gets the placeholder.
										Image image = id == null ? getImage("missing_album_art_sm.png") : new Image(shell.getDisplay(), id);
										stations[index].setStationImageData(id);
										item.setHeadingIcons(new Image[]{image});
										item
												.setHeadingText(stations[index].getName());
										item
												.setDetailText("Played: "
														+ StringUtil.getElapsedTimeInHours(stations[index]
														.getLastPlayedTs()));
										// New rows carry no check icon, so marks from before a
										// reload are not shown.
										item.setDetailIcons(null);

										model[index] = item;
										list.setDataModel(model);

									}
								});
					}

				}

				catch (Exception e)
				{
					e.printStackTrace();
					tip.setVisible(false);
				}
			}
		}.start();

		// This runs right after the loader starts, before the stations exist; a reload after a
		// deletion takes the listener off first, so one tap is handled once.
		list.removeSelectionListener(this);
		list.addSelectionListener(this);


	}

	/**
	 * Does nothing when no station is marked or the user declines. Otherwise it deletes each
	 * marked station through UIController, clears the marks and reloads the list with createList.
	 */
	protected void removeStations()
	{
		if (selectedStations.isEmpty())
			return;

		ConfirmBox box = new ConfirmBox(shell, SWT.NONE);
		box.setMessage("Do you want to delete these stations?");
		box.setText("Confirm delete stations");

		boolean confirm = box.open();
		if (confirm == false)
			return;

		Enumeration e = selectedStations.elements();

		while (e.hasMoreElements())
		{
			Station station = (Station) e.nextElement();
			UIController.deleteStation(station);
		}

		selectedStations.removeAllElements();
		createList();
	}

	/**
	 * Toggles the mark on each index. An index is used directly in both stations and model, so the
	 * list must show the full model in order. For example, the first tap on row 2 adds stations[2]
	 * and shows the check icon, and a second tap removes both.
	 */
	protected void selectStations(int[] indices)
	{
		if (indices == null) return;
		Image[] icons = new Image[]{check};

		for (int i = 0; i < indices.length; i++)
		{
			int index = indices[i];
			System.out.println("INDEX IS " + index);
			if (!selectedStations.contains(stations[index]))
			{
				selectedStations.addElement(stations[index]);
				model[index].setDetailIcons(icons);
			} else
			{
				selectedStations.removeElement(stations[index]);
				model[index].setDetailIcons(null);
			}
		}

		// Setting the model again makes the changed detail icons show.
		list.setDataModel(model);
	}

	/**
	 * Copies the DAO's Vector of stations for the current user into an array, or returns null if
	 * the DAO call throws.
	 */
	protected Station[] getStations()
	{

		try
		{
			Vector stations = UIController.getSoundtrckrDAO().getStations(UIController.getUser());
			Station[] sts = new Station[stations.size()];
			stations.copyInto(sts);
			return sts;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The same tap either toggles a mark or plays a station, depending on editing.
	 */
	public void widgetSelected(SelectionEvent e)
	{
        if (editing){
		    selectStations(list.getSelectionIndices());
        }
        else
        {
            playStation(list.getSelectionIndices());
        }
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
        // This local hides the field of the same name; here it holds list indices, not stations.
        int[] selectedStations = list.getSelectionIndices();
        if (!editing)
        {
            playStation(selectedStations);
        }
        else
        {
            // Only index 0 is handled here; an empty selection does nothing.
            if (selectedStations.length > 0 && selectedStations[0] == 0)
            {
                // in edit mode only the first entry is toggled here
                selectStations(new int[]{0});
            }
        }
	}

	/**
	 * Plays the first selected station, unless its name matches the one already playing. It starts
	 * the player, logs the play and closes this screen.
	 */
	protected void playStation(int[] indices)
	{

		if (indices == null || indices.length == 0) return;
		Station s = stations[indices[0]];

		if (selectedStation != null && selectedStation.getName().equals(s.getName()))
		{
			return;
		}
		selectedStation = s;
		UIController.getPlayer(s);
		//Log analytics - user played a station
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "MyMusic", s.getName());

		close();
	}
}
