/*
 * Shows the current user's saved stations as a list; a tap plays one, and in edit mode taps tick
 * rows so they can be deleted together. doLayout must run before showStations, because loading
 * uses the shell, progress tip and list box that doLayout creates. Loading runs on a background
 * thread and passes each finished row to the UI thread. The editing flag and selectedStations are
 * shared by the edit button, the list's selection callbacks and deleteSelected.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageToggleButton;
import com.quavato.soundtrckr.util.StringUtil;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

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

public class MyStationsUI extends SoundtrckrAbstractUI implements SelectionListener{
	protected ImageButton musicButton;
	protected ImageToggleButton editButton;
	private Composite listContainer;
	protected ListBox listBox;
	protected Station [] stations;
	protected ListBoxItem [] listItems;
	/**
	 * Stations ticked in edit mode; deleteSelected uses them and then empties the Vector.
	 * Membership is tested with Vector.contains, so it depends on Station.equals.
	 */
	private Vector selectedStations=new Vector();
	/**
	 * False means a row tap plays a station; true means a row tap ticks or unticks it.
	 */
	protected boolean editing=false;
	TaskTip progressTip;
	private Image checkIcon;
	/**
	 * Last station passed to the player; a later tap on a station with the same name is ignored.
	 */
	private Station lastStation;
	
	public MyStationsUI(SoundtrckrMidlet midlet){
		super(midlet);
	}

	public void showStations(){
		loadStations();
	}
	
	public void doLayout(){
		
		checkIcon=loadImage("check.png");
		
		// Shown here and hidden by the loading thread once the fetch returns.
		progressTip=new TaskTip(shell,SWT.INDETERMINATE);
		progressTip.setText("Finding stations....");
		progressTip.setVisible(true);
		
		Label header=new Label(shell, SWT.CENTER);
		header.setImage(loadImage("MyStations-header.png"));
		header.setBounds(0,0,140, 70);
		editButton= new ImageToggleButton(shell,"Edit-button-INACTIVE.png","Edit-button-DEPRESSED.png","Done-mystations-INACTIVE.png","Done-mystations-DEPRESSED.png");
		editButton.setBounds(139, 0, 96, 70);
		editButton.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {	
					
				}
			public void mouseDown(MouseEvent e) {
				editButton.setPressed(true);
			}
			// On release in edit mode the ticked stations are deleted first, then the mode flips.
			// For example, the first release only enters edit mode, and the second deletes and
			// leaves it. The button image is toggled either way.
			public void mouseUp(MouseEvent e) {
				editButton.setPressed(false);
				if(editing){
					deleteSelected();
				}
				if(editing){
					editing = false;
					
				}else{
					editing = true;
				}
				editButton.toggleButton();
			}
			
		});
		musicButton=new ImageButton(shell,"Stations-music-button-INACTIVE.png","Stations-music-button-DEPRESSED.png");
		musicButton.setBounds(235, 0, 112, 70);
		musicButton.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {			
				}
			public void mouseDown(MouseEvent e) {
				musicButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
					musicButton.setPressed(false);
					 close();
					 UIController.showStations();
			}
			
		});
		addHeaderEnd();
		listContainer=new Composite(shell, SWT.NONE);
 		listContainer.setLayout(new FillLayout(SWT.VERTICAL));
 		// The list fills the screen area below the 70-pixel header row.
 		listContainer.setBounds(0, 71, 360, 569);
 		shell.layout();
 		listBox= new ListBox(listContainer, SWT.SINGLE | SWT.V_SCROLL, 98);
 		listBox.setBackground(new Color(shell.getDisplay(), 0,0,0));
 		listBox.setFont(getFont(4));
 		listContainer.layout();
		
	}
		
	/**
	 * The fetch and image downloads run on a new thread, so the caller returns at once, and every
	 * widget change is posted through executeInUIThread. Each row is built as soon as its image
	 * arrives, and the whole listItems array is set again as the data model. The list therefore
	 * grows row by row, and slots not yet filled stay null.
	 */
	private void loadStations(){
		new Thread(){
			public void run(){
				
				try {
				stations=fetchStations();
				UIController.executeInUIThread(new Runnable(){
					public void run() {
						progressTip.setVisible(false);
					}
				});
				// When the fetch fails, the list keeps whatever model it already had.
				if(stations==null) return;
				int sl=stations.length;
				listItems=new ListBoxItem [sl];
				
				for (int i = 0; i < stations.length; i++) {
					final int index=i;
					User user=UIController.getUser();
					stations[index].setOwner(user);
					// The image is downloaded on the worker thread; only the finished ImageData is
					// passed to the UI runnable.
					final ImageData imageData=getImageData(stations[index].getStationImageURL());
					if(i==0) stations[index].setOwner(user);
					UIController.executeInUIThread(new Runnable(){
						public void run() {
								ListBoxItem item=new ListBoxItem();
								Image img=new Image(shell.getDisplay(), imageData);
								stations[index].setStationImageData(imageData);
								item.setHeadingIcons(new Image[]{img});
								item.setHeadingText(stations[index].getName());
								item.setDetailText("Played: "+StringUtil.getElapsedTimeInHours(stations[index].getLastPlayedTs()));
								item.setDetailIcons(null);
								listItems[index]=item;
								listBox.setDataModel(listItems);
						}
					});
					
				}
				} catch (Exception e) {
					e.printStackTrace();
					progressTip.setVisible(false);
					return;
				}
					
			}
		}.start();
		// reloading must not register the listener a second time
		listBox.removeSelectionListener(this);
		listBox.addSelectionListener(this);
		
		
		
	}
	
	/**
	 * Does nothing when no station is ticked or when the user declines the ConfirmBox. Otherwise
	 * it deletes each ticked station through the controller, clears the ticks and reloads the
	 * whole list.
	 */
	protected final void deleteSelected(){
		if(selectedStations.isEmpty()) return;
		ConfirmBox cb=new ConfirmBox(shell, SWT.NONE);
		cb.setMessage("Do you want to delete these stations?");
		cb.setText("Confirm delete stations");
		boolean ok=cb.open();
		if(!ok){
			return;
		}
		for(Enumeration o=selectedStations.elements();o.hasMoreElements();){
			Station s=(Station)o.nextElement();
			UIController.deleteStation(s);
		}
		selectedStations.removeAllElements();
		loadStations();
	}
	/**
	 * Flips each given row. An unticked station is added to selectedStations and shows the check
	 * icon; a ticked one is removed and loses the icon. For example, tapping row 2 twice leaves it
	 * unticked. The data model is set again afterwards so the icons redraw, and a null index array
	 * is ignored.
	 */
	private void toggleSelection(int[] dx){
		if(dx==null) return;
		Image [] icons=new Image[]{checkIcon};
		for (int i = 0; i < dx.length; i++) {
			int index=dx[i];
			System.out.println("INDEX IS "+index);
			if(!selectedStations.contains(stations[index])){
				selectedStations.addElement(stations[index]);
				listItems[index].setDetailIcons(icons);
			}else{
				selectedStations.removeElement(stations[index]);
				listItems[index].setDetailIcons(null);
			}
		}
		listBox.setDataModel(listItems);
		
	}
	/**
	 * Returns the user's stations as an array, an empty array when the service reports none, or
	 * null when any step throws.
	 */
	protected static Station [] fetchStations(){
		Station [] stationsAll;
		try {
			SoundtrckrDAO stDAO=UIController.getSoundtrckrDAO();
			Vector stations=stDAO.getStations(UIController.getUser());
			stationsAll=new Station[stations.size()];
			stations.copyInto(stationsAll);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return stationsAll;
		
	}


	/**
	 * The editing flag decides whether a selection ticks rows or plays a station.
	 */
	public void widgetSelected(SelectionEvent evt) {
		if(editing){
			toggleSelection(listBox.getSelectionIndices());
		} else {
			playStation(listBox.getSelectionIndices());
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent evt) {
		
		int [] selected=listBox.getSelectionIndices();
		if(!editing){
			playStation(selected);
		}else{
			// Here only the first row can be toggled by a default selection; other rows, or
			// none, are ignored.
			if(selected.length>0 && selected[0]==0){
				toggleSelection(new int[]{0});
			}
		}
	}
	
	/**
	 * Uses only the first selected index. A station with the same name as the last one played is
	 * skipped, so a repeated tap does not restart the player. Otherwise the station is remembered,
	 * handed to the controller's player and logged as a Play event under MyMusic, and this screen
	 * closes.
	 */
	private void playStation(int [] selected){
		if(selected==null || selected.length==0) return;
		Station station=stations[selected[0]];
		if(lastStation!=null && lastStation.getName().equals(station.getName())) return;
		lastStation=station;
		UIController.getPlayer(station);
		
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "MyMusic", station.getName());
		close();
	}
	

}
