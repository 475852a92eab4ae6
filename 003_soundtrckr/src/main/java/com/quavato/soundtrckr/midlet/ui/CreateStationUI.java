/*
 * Shows the artist search screen used to start a new station. Edits to the search field and
 * presses of the search button call doSearch(), which queries the DAO on a background thread.
 * doSearch() then posts the results back to the UI thread with asyncExec. The results array and
 * the list items are replaced together, so a list index matches a result. Picking an entry calls
 * processSearch(), which hands the matching result to UIController.createStation(). The stations
 * button goes back to the stations screen.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.ArtistSearchResult;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class CreateStationUI extends SoundtrckrAbstractUI {
	public CreateStationUI(SoundtrckrMidlet midlet) {
		super(midlet);

		// Registers this instance with UIController as soon as it is constructed.
		UIController.setCreateStation(this);
	}

	TextExtension sInput;
	ArtistSearchResult[] results;

	List resultList;
	Label fm_header;

	ImageButton station;


	ImageButton search;

	/**
	 * Starts as a single space so the first real artist name never matches it in processSearch().
	 */
	String artistSeed = " ";

	TaskTip tip;
	Text focusText;
	boolean firstTime=true;

	public void doLayout() {

		// Hidden at first; the search button shows it, and it is hidden again only when a result
		// list is applied.
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Searching for artists....");
		
		firstTime = true;
		
		fm_header = new Label(shell, SWT.CENTER);
		fm_header.setImage(getImage("FindMusic-header.png"));
		fm_header.setBounds(0, 0, 121, 70);

		search = new ImageButton(shell, "Search-music-INACTIVE.png",
				"Search-music-DEPRESSED.png");
		search.setBounds(120, 0, 115, 70);
		search.getImageButton().addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				search.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				search.setPressed(false);
				tip.setVisible(true);
				doSearch(sInput.getText());
				firstTime = true;
			}

		});

		station = new ImageButton(shell, "Stations-button-INACTIVE.png",
				"Stations-button-DEPRESSED.png");
		station.setBounds(235, 0, 112, 70);
		station.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				station.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				station.setPressed(false);
				UIController.showStations();
				close();
			}

		});

		createHeaderEnd();

		// The field starts with a prompt text, which focusGained replaces with an empty string.
		sInput = new TextExtension(shell, SWT.LEFT | SWT.SINGLE);
		sInput.setInitialInputMode(4, null);
		sInput.setBounds(0, 80, 360, 55);
		sInput.setText("Type the name of an artist");
		sInput.setBackground(white);
		sInput.setForeground(black);
		sInput.setFont(getFont(8));
		// Every edit starts a new search thread; results that arrive after the text has changed
		// again are dropped.
		sInput.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				doSearch(sInput.getText().trim());
			}

		});

		sInput.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e) {
				
			}

		});

		sInput.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// Clearing the text fires the modify listener with an empty string, which
				// doSearch() ignores, so focusing the field starts no search.
				sInput.setText("");

			}

			public void focusLost(FocusEvent e) {
				System.out.println("FOCUS LOST");
			}

		});

		resultList = new List(shell, SWT.V_SCROLL | SWT.SINGLE);
		resultList.setBounds(0, 140, 360, 500);
		resultList.setFocus();
		
		
		focusText = new Text(shell, SWT.CENTER);
		focusText.setFocus();
		
	}

	/**
	 * Null or blank text returns at once; otherwise the network call runs on a new thread so the
	 * UI thread is not blocked while it waits.
	 */
	protected void doSearch(final String searchText) {

		if (searchText == null)
			return;
		if (searchText.trim().length() == 0)
			return;
new Thread(){
	public void run() {
		
		
		final ArtistSearchResult[] found = UIController.getSoundtrckrDAO().searchForArtist(searchText,
				20);

		// A null result leaves the list and the results array as they were.
		if (found == null)
			return;

		Runnable updateList = new Runnable() {

			public void run() {
				// The list and the results it is read against change together, and only for the
				// text the field still holds.
				if (!searchText.trim().equals(sInput.getText().trim()))
					return;
				results = found;
				tip.setVisible(false);
				String[] names = new String[results.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = results[i].getName();
				}

				populateSearchList(names);
			}

		};
		
		// asyncExec runs the update on the UI thread, which is the only thread that may touch the
		// list and task tip.
		shell.getDisplay().asyncExec(updateList);
	}
}.start();

		

	}

	/**
	 * Replaces the items and adds a selection listener; each call adds another listener, so one
	 * selection can call processSearch() several times, and the artistSeed check makes the repeat
	 * calls return early.
	 */
	public void populateSearchList(String[] names) {

		resultList.setItems(names);
		resultList.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				
				processSearch();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				processSearch();
			}

		});
		

	}

	public void processSearch() {
	
		
		String[] s = resultList.getSelection();

		// An empty selection gives an empty array, not null.
		if (s == null || s.length == 0)
			return;
	
		String artist = s[0];

		// To avoid multiple clicks
		if (artistSeed.equals(artist))
			return;

		artistSeed = artist;
		System.out.println("Artist is: " + artist);
		// Every result whose name equals the chosen text is passed on, so two results with the
		// same name each create a station.
		for (int i = 0; i < results.length; i++) {
			if (results[i].getName().equals(artistSeed))
				UIController.createStation(results[i]);
		}

		
	}

}
