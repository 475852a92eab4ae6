/*
 * Lists stations near the device's current location and plays the one the user taps. doLayout
 * builds the header and the stations button, then createList fetches the stations synchronously on
 * the calling thread and builds the list. Each row gets its own thread, which downloads the
 * station image and then posts the finished row to the UI thread. The number of rows is capped by
 * maxnum, which is also passed to the DAO as the result limit.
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

/**
 * Nearby Stations
 */
public class NearbyStationsUI extends SoundtrckrAbstractUI implements SelectionListener
{
    protected ImageButton station;
    protected ImageButton edit;
    protected Composite listComposite;
    protected ListBox list;
    protected Station[] stations;
    protected ListBoxItem[] model;

    /**
     * Row cap and DAO limit: 20, or 10 on S60 devices.
     */
    protected int maxnum = 20;
    TaskTip tip;
    Station selectedStation;


    public NearbyStationsUI(SoundtrckrMidlet midlet)
    {
        super(midlet);

        if (UIController.isS60())
        {
            maxnum = 10;
        }

    }


    public void doLayout()
    {


        // stations header
        Label label = new Label(shell, SWT.CENTER);
        label.setImage(getImage("Nearby-stations-header1.png"));
        label.setBounds(0, 0, 233, 70);


        station = new ImageButton(shell, "Stations-button-INACTIVE1.png", "Stations-button-DEPRESSED.png");
        station.setBounds(232, 0, 115, 70);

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
                UIController.showStations();

            }

        });

        createHeaderEnd();

        //Create List
        createList();


    }

    protected void createList()
    {
        // The tip is shown and hidden within this call, around the blocking getStations.
        tip = new TaskTip(shell, SWT.INDETERMINATE);
        tip.setText("Finding stations....");
        tip.setVisible(true);

        stations = getStations();
        tip.setVisible(false);
        // On a failed lookup no list composite or listener is created.
        if (stations == null)
            return;

        final int N = stations.length;


        /*Contained listbox*/
        listComposite = new Composite(shell, SWT.NONE);
        listComposite.setLayout(new FillLayout(SWT.VERTICAL));

        listComposite.setBounds(0, 71, 360, 598 - 29);

        shell.layout();

        list = new ListBox(listComposite, SWT.V_SCROLL | SWT.SINGLE, 34);
        list.setBackground(new Color(shell.getDisplay(), 0, 0, 0));
        // Keeps at most maxnum rows; for example, 25 stations give 20 rows, or 10 on S60.
        final int length = stations.length > maxnum ? maxnum : stations.length;


        //create new item model.
        model = new ListBoxItem[length];

        // Populate list items appropriately with the data model.
        for (int i = 0; i < length; i++)
        {
            final int index = i;
            try
            {
                // The owner is built from the owner fields the station itself carries.
                User u = new User();
                u.setId(stations[index].getOwnerId());
                u.setName(stations[index].getOwnerName());
                u.setOwnerImageURL(stations[index].getOwnerImage());
                stations[index].setOwner(u);

                // download the image in a thread
                new Thread()
                {
                    public void run()
                    {
                        final ImageData id = getImageData(stations[index].getStationImageURL());
                        // The image data is stored even when it is null.
                        stations[index].setStationImageData(id);

                        UIController.executeInUIThread(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        ListBoxItem item;

                                        item = new ListBoxItem();
                                        // A failed download leaves the row without an icon.
                                        if (id != null)
                                            item.setHeadingIcons(new Image[]{new Image(shell.getDisplay(), id)});
                                        item
                                                .setHeadingText(stations[index].getName());
                                        item
                                                .setDetailText("Played: "
                                                        + StringUtil.getElapsedTimeInHours(stations[index]
                                                        .getLastPlayedTs()));


                                        model[index] = item;
                                        // The whole model is set again after each row, so rows
                                        // appear as they finish.
                                        list.setDataModel(model);
                                    }
                                });

                    }

                }.start();


            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The listener is added once per createList, which doLayout calls once.
        list.addSelectionListener(this);

        listComposite.layout();


    }

    /**
     * Asks the DAO for up to maxnum stations inside a box 0.005 degrees either side of the current
     * position; X holds latitude and Y longitude. For example, latitude 40.0 gives X1 39.995 and
     * X2 40.005. Returns null when any step throws, including a missing location.
     */
    protected Station[] getStations()
    {

        try
        {
            double dt = 0.005;
            SoundtrckrDAO dao = UIController.getSoundtrckrDAO();
            Coordinates coord = UIController.getLocation();
            Geo g = new Geo();

            g.setX1(coord.getLatitude() - dt);
            g.setX2(coord.getLatitude() + dt);
            g.setY1(coord.getLongitude() - dt);
            g.setY2(coord.getLongitude() + dt);

            Vector result = dao.getNearbyStations(g, maxnum);
            Station[] sts = new Station[result.size()];
            result.copyInto(sts);

            return sts;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A plain tap and a default selection both play the station.
     */
    public void widgetSelected(SelectionEvent e)
    {
        int[] selected = list.getSelectionIndices();
        if (selected == null) return;
        playStation(selected);
    }

    public void widgetDefaultSelected(SelectionEvent e)
    {
        int[] selected = list.getSelectionIndices();
        if (selected == null) return;
        playStation(selected);


    }

    /**
     * Plays the first selected row, unless its name matches the one already playing. It starts the
     * player, logs the play and closes this screen.
     */
    protected void playStation(int[] selected)
    {
        if (selected == null || selected.length == 0) return;


        Station s = stations[selected[0]];

        if (selectedStation != null && selectedStation.getName().equals(s.getName()))
        {
            return;
        }

        selectedStation = s;

        UIController.getPlayer(s);

        //Log analytics - user played a station
        UIController.getSoundtrckrDAO().logGoogleAnalytics("Play", "NearbyMusic", s.getName());

        close();
    }


}
