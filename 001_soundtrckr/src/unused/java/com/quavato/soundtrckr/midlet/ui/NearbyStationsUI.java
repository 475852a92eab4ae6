/*
 * Lists stations found near the device's current location and plays one when a row is selected.
 * The fetch runs synchronously inside doLayout. After it, one thread per row downloads that
 * station's image and posts the finished row to the UI thread. maxStations caps the number of rows
 * and is also sent to the service as the request limit.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Geo;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.StringUtil;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Vector;

import javax.microedition.location.Coordinates;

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

public class NearbyStationsUI extends SoundtrckrAbstractUI implements SelectionListener{

	protected ImageButton stationsButton;
	private Composite listContainer;
	protected ListBox listBox;
	protected Station [] stations;
	protected ListBoxItem [] items;
	/**
	 * Row cap and service limit; the constructor lowers it to 10 when the controller reports S60.
	 */
	private int maxStations=20;
	private TaskTip progressTip;
	private Station lastStation;
	
	public NearbyStationsUI(SoundtrckrMidlet midlet){
		super(midlet);
		if(UIController.isS60()) maxStations=10;
	}

	public void doLayout(){
		Label header=new Label(shell, SWT.CENTER);
		header.setImage(loadImage("Nearby-stations-header1.png"));
		header.setBounds(0,0,233, 70);
		stationsButton=new ImageButton(shell,"Stations-button-INACTIVE1.png","Stations-button-DEPRESSED.png");
		stationsButton.setBounds(232, 0, 115, 70);
		stationsButton.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {			
				}
			public void mouseDown(MouseEvent e) {
				stationsButton.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
					stationsButton.setPressed(false);
					 UIController.showStations();
			}
					
		});
		addHeaderEnd();
		buildList();
	}
	/**
	 * Blocks the calling thread during the fetch, with the progress tip shown before it and hidden
	 * after. When the fetch returns null, no list container or list box is created and the method
	 * returns early.
	 */
	private void buildList(){
		progressTip=new TaskTip(shell,SWT.INDETERMINATE);
		progressTip.setText("Finding stations....");
		progressTip.setVisible(true);
		stations=fetchNearbyStations();
		progressTip.setVisible(false);
		if(stations==null) return;
		listContainer=new Composite(shell, SWT.NONE);
 		listContainer.setLayout(new FillLayout(SWT.VERTICAL));
 		listContainer.setBounds(0, 71, 360, 569);
 		shell.layout();
 		
 		listBox= new ListBox(listContainer, SWT.SINGLE | SWT.V_SCROLL, 34);
 		listBox.setBackground(new Color(shell.getDisplay(), 0,0,0));
		int len=stations.length;
		// With 25 stations on S60 this gives 10 rows, so stations from index 10 onward are never
		// shown or selectable.
		if(len>maxStations) len=maxStations;
		items=new ListBoxItem [len];
		for (int i = 0; i < len; i++) {
			final int index=i;
			try {
					// Each row's owner is built from the owner fields carried by the station
					// itself.
					User user=new User();
					user.setId(stations[index].getOwnerId());
					user.setName(stations[index].getOwnerName());
					user.setOwnerImageURL(stations[index].getOwnerImage());
					stations[index].setOwner(user);
					
					// Each row has its own thread, so rows can arrive in any order. Each one is
					// stored at its own index before the whole array is set again as the data
					// model.
					Thread t=new Thread(){
						public void run(){
							final ImageData imageData=getImageData(stations[index].getStationImageURL());
							stations[index].setStationImageData(imageData);
							UIController.executeInUIThread(new Runnable(){
								public void run() {
										ListBoxItem item=new ListBoxItem();
										Image img=new Image(shell.getDisplay(), imageData);
										item.setHeadingIcons(new Image[]{img});
										item.setHeadingText(stations[index].getName());
										item.setDetailText("Played: "+StringUtil.getElapsedTimeInHours(stations[index].getLastPlayedTs()));
										items[index]=item;
										listBox.setDataModel(items);
										
								}
							});	
						}
					};
					t.start();
				
				} catch (Exception e) {
					e.printStackTrace();
			}
			
		}
		// Reached only when the fetch succeeded, so the listener is added once per list.
		listBox.addSelectionListener(this);
		listContainer.layout();
	}
	
	
	
	/**
	 * Builds a box 0.005 degrees on each side of the current position. For example, latitude
	 * 51.500 gives X1 51.495 and X2 51.505; longitude fills Y1 and Y2 the same way. Returns null
	 * when any step throws, including the location lookup.
	 */
	private Station [] fetchNearbyStations(){
		Station [] stationsAll;
		try {
			SoundtrckrDAO stDAO=UIController.getSoundtrckrDAO();
			Coordinates coordinates=UIController.getLocation();
			Geo geo=new Geo();
			geo.setX1(coordinates.getLatitude()-0.005);
			geo.setX2(coordinates.getLatitude()+0.005);
			geo.setY1(coordinates.getLongitude()-0.005);
			geo.setY2(coordinates.getLongitude()+0.005);
			Vector stations=stDAO.getNearbyStations(geo,maxStations);
			stationsAll=new Station[stations.size()];
			stations.copyInto(stationsAll);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return stationsAll;
		
	}
	
	
	/**
	 * A null selection array is ignored; plain and default selection both play the first selected
	 * station.
	 */
	public void widgetSelected(SelectionEvent evt) {
		int [] selected=listBox.getSelectionIndices();
		if(selected==null) return;
		playStation(selected);
		
	}
	
	public void widgetDefaultSelected(SelectionEvent evt) {
		int [] selected=listBox.getSelectionIndices();
		if(selected==null) return;
		playStation(selected);
	}
	/**
	 * Skips a station with the same name as the last one played. Otherwise the station is
	 * remembered and handed to the player, a Play event is logged under NearbyMusic, and the
	 * screen closes.
	 */
	private void playStation(int [] selected){
		if(selected==null || selected.length==0) return;
		Station station=stations[selected[0]];
		if(lastStation!=null && lastStation.getName().equals(station.getName())) return;
		lastStation=station;
		UIController.getPlayer(station);
		
		UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "NearbyMusic", station.getName());
		close();
	}
	
}
