/*
 * Builds a friend-picking screen: doLayout creates a header with follow and back buttons, a search
 * box and a multi-select list, and setFriends later supplies the friends to show. Each of the
 * first 30 friends gets a list item with a placeholder picture, built on the UI thread, while a
 * background thread fetches the real picture and swaps it in. Typing, image arrivals and selection
 * changes all go through filterFriends, which rebuilds the list model and records in shown which
 * rows map to which friends. Tapping rows toggles friends in selectedFriends, and releasing the
 * follow button hands them to the DAO on another thread and closes the screen.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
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

public class PeopleUI extends SoundtrckrAbstractUI implements SelectionListener
{
    /**
     * Copy of the vector passed to setFriends; position i here matches slot i of listItems.
     */
    Friend[] friends;

    protected ListBoxItem[] listItems;

    /** While the list is filtered, the position in friends and listItems of each shown row; else null. */
    private int[] shown;

    /**
     * Friends the user has ticked, read by the follow thread through an enumeration while the
     * screen is closing.
     */
    Vector selectedFriends = new Vector();

    /**
     * Shown as the detail icon of ticked rows.
     */
    private Image checkImage;

    ListBox listBox;

    private Composite listComposite;

    ImageButton followButton, backFollowButton;
    
    TaskTip taskTip;
    
    private Text searchText;
    
    private int selectionCount = 0;
    
    /**
     * Starts true and setFriends sets it true again; widgetDefaultSelected toggles only while it
     * is false.
     */
    private boolean suppressToggle=true;

    public PeopleUI(SoundtrckrMidlet midlet)
    {
        super(midlet);
    }

    /**
     * Hides the task tip on the UI thread, then copies the vector and starts building items. A
     * null or empty vector returns early, so friends and listItems keep whatever they held before.
     */
    public void setFriends(Vector friends)
    {
        UIController.executeInUIThread(new Runnable() {
            public void run() {
                if(taskTip!=null)
                    taskTip.setVisible(false);                
            }
        });
        suppressToggle=true;
        if (friends == null || friends.isEmpty())
        {
            return;
        }
        else
        {
            this.friends = new Friend[friends.size()];
            friends.copyInto(this.friends);
            this.setupListInItialThread();
        }
    }

    private void setupListInItialThread()
    {
        if (this.friends != null)
        {
            // Only the first 30 friends get items, so the array holds at most 30 slots. Slots are
            // null until their item is built, and every reader of listItems must skip nulls.
            int maxFindable = this.friends.length;

            // Caps work at 30 rows. For example, 45 friends give 30 slots, with items in slots 0
            // to 29.
            if(maxFindable > 30)
                maxFindable = 30;
            this.listItems = new ListBoxItem[maxFindable];
            
            for (int i = 0; i < maxFindable; i++)
            {
                final int index = i;
                try
                {
                    // Each item is built in its own UI-thread runnable, and the final index makes
                    // each runnable fill its own slot.
                    UIController.executeInUIThread(new Runnable(){

                        public void run() {
                            ListBoxItem item = new ListBoxItem();
                            Image missingImage = PeopleUI.this.getImage("missing_person.png");
                            // The friend keeps the placeholder as its owner image; later only the
                            // list item's heading icon is replaced.
                            PeopleUI.this.friends[index].setOwnerImage(missingImage);
                            item.setHeadingIcons(new Image[]{missingImage});
                            item.setDetailText(PeopleUI.this.friends[index].getName());
                            PeopleUI.this.listItems[index] = item;
                            // The picture is fetched off the UI thread, but the Image must be
                            // created on the UI thread, hence the nested runnable.
                            new Thread() {
                                public void run() {
                                    final ImageData imageData =PeopleUI.this.getImageData(PeopleUI.this.friends[index].getOwnerImageURL());
                                    UIController.executeInUIThread(new Runnable(){
                                        public void run() {
                                        final Image itemImage = new Image(PeopleUI.this.shell.getDisplay(), imageData);
                                        final Image[] headingIcons = new Image[]
                                        { itemImage };
                                        PeopleUI.this.listItems[index].setHeadingIcons(headingIcons);
                                        // The model is reset (through the search filter) after each
                                        // image arrives so the new heading icon is drawn. The order
                                        // of arrival across rows is not fixed.
                                        PeopleUI.this.filterFriends();
                                        }
                                    });
                                  }
                            }.start();
                            // Refreshes the model so the new row appears with its placeholder
                            // before its picture arrives.
                            PeopleUI.this.filterFriends();
                        }
                        
                    });
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Places widgets at fixed pixel positions: header at x 0, follow button at x 156, back button
     * at x 251, search box at y 80, list from y 140. The task tip shown here is hidden by
     * setFriends. It must run before any filterFriends call, which reads searchText and listBox.
     */
    public void doLayout()
    {
        taskTip = new TaskTip(shell, SWT.INDETERMINATE);
        taskTip.setText("Finding Friends....");
        taskTip.setVisible(true);
        checkImage = getImage("check.png");
        Label headerUI = new Label(shell, SWT.CENTER);
        headerUI.setImage(getImage("FollowPeople_header.png"));
        headerUI.setBounds(0, 0, 157, 70);
        followButton = new ImageButton(shell, "Follow-people-INACTIVE.png",
                "Unfollow-people-INACTIVE.png");
        followButton.setBounds(156, 0, 95, 70);
        followButton.addMouseListener(new MouseListener()
        {

            public void mouseDoubleClick(
                    MouseEvent arg0)
            {

            }

            public void mouseDown(MouseEvent arg0)
            {
            	followButton.setPressed(true);
            }

            public void mouseUp(MouseEvent arg0)
            {
            	followButton.setPressed(false);
                // The DAO calls run on their own thread so mouseUp returns at once; the screen is
                // closed straight after starting it, without waiting for the adds.
                new Thread(){
                    public void run() {
                        try
                        {
                            // This runs on a plain thread, so the task tip is shown and hidden
                            // on the UI thread.
                            setTaskTipVisible(true);
                            for(Enumeration e = selectedFriends.elements(); e.hasMoreElements();)
                            {
                                final Friend thisFriend = (Friend)e.nextElement();                
                                System.out.println("Adding "+thisFriend.getName());
                                UIController.getSoundtrckrDAO().addFriend(thisFriend);
                            }
                            setTaskTipVisible(false);
                        }
                        catch(Exception ex)
                        {
                            // Any exception hides the tip and ends the loop, so friends after the
                            // failing one are not added.
                            setTaskTipVisible(false);
                        }
                    }
                }.start();
                PeopleUI.this.close();
            }

        });
        
        backFollowButton = new ImageButton(shell,"Back-follow-INACTIVE.png","Back-follow-DEPRESSED.png");
        backFollowButton.setBounds(251, 0, 96, 70);
        backFollowButton.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent arg0)
            {
                    System.err.println(" Button Double");

            }

            public void mouseDown(MouseEvent arg0)
            {
            	backFollowButton.setPressed(true);
                System.out.println("Pressed Stations in MyStation");
            }

            public void mouseUp(MouseEvent arg0)
            {
            	backFollowButton.setPressed(false);
                // Returns to the invite settings, passing last, then closes this screen.
                UIController.showInviteSettings(last);
                PeopleUI.this.close();

            }});
        createHeaderEnd();
        searchText = new Text(shell, SWT.SINGLE | SWT.LEFT);
        searchText.setBounds(0,80, 360, 55);
        searchText.setBackground(white);
        searchText.setForeground(black);
        searchText.setFont(getFont(8));
        // Every edit of the search text re-filters the list.
        searchText.addModifyListener(new ModifyListener(){

            public void modifyText(ModifyEvent arg0)
            {
                PeopleUI.this.filterFriends();
            }});
        this.listComposite = new Composite(this.shell, SWT.NONE);
        FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
        this.listComposite.setLayout(fillLayout);
        this.listComposite.setBounds(0, 140, 360, 500);
        shell.layout();
        // Multi-select list whose selection events go to widgetSelected and widgetDefaultSelected
        // of this class.
        this.listBox = new ListBox(listComposite, SWT.MULTI | SWT.V_SCROLL, 97);
        this.listBox.setBackground(new Color(shell.getDisplay(), 0,0,0));
        listBox.addSelectionListener(this);
        this.listComposite.layout();
    }

    
    
    /* Shows or hides the task tip on the UI thread, for the follow thread. */
    private void setTaskTipVisible(final boolean visible)
    {
        UIController.executeInUIThread(new Runnable() {
            public void run() {
                taskTip.setVisible(visible);
            }
        });
    }

    /**
     * Rebuilds the list model from listItems. With a blank search box it shows listItems directly,
     * null slots included, and clears shown; otherwise it keeps built items whose name contains
     * the lowercased, trimmed text. Example: items Ann, Bob, Dan and search "an" give matchArray
     * [Ann, Dan] and shown starting [0, 2].
     */
    protected final void filterFriends()
    {
        // Does nothing until setupListInItialThread has allocated the slots.
        if (listItems == null) return;
        String matchString = searchText.getText().toLowerCase().trim();        
        if(matchString.length() > 0)
        {
            Vector matchingElements = new Vector(listItems.length);            
            // Sized for every slot matching; only the first matchingElements.size() entries are
            // filled.
            shown = new int[listItems.length];
            for(int i=0; i < listItems.length; i++)
            {
                // Items not yet built are still empty
                if(listItems[i] == null)
                {
                    continue;
                }
                // Matches on the detail text, the friend's name that setupListInItialThread sets.
                String friendName = listItems[i].getDetailText().toLowerCase();
                if(friendName.indexOf(matchString)!=-1)
                {
                    shown[matchingElements.size()] = i;
                    matchingElements.addElement(listItems[i]);
                }
            }
            ListBoxItem[] matchArray = new ListBoxItem[matchingElements.size()];
            matchingElements.copyInto(matchArray);
            // The filtered model has different positions from listItems; shown maps them back
            // for toggleSelection.
            listBox.setDataModel(matchArray);
        }
        else
        {
            shown = null;
            this.listBox.setDataModel(this.listItems);
        }
    }
    
    /**
     * Flips every row selected at the time of the call: a friend not yet in selectedFriends is
     * added and gets the check icon, otherwise removed and loses it. Example: with search "an" and
     * model [Ann, Dan], selecting row 1 reads shown[1] = 2 and toggles friends[2].
     */
    private void toggleSelection()
    {
        // Indices refer to the current data model; while it is filtered, shown maps them to
        // positions in friends.
        final int[] selectedUIIndex = this.listBox.getSelectionIndices();
        System.out.println("IN Select Friends "+(selectionCount++));
        // Returns when the list gives no selection array.
        if (selectedUIIndex == null)
        {
            return;
        }
        final Image[] detailIcons = new Image[]
        { this.checkImage };
        // Update the selection flag
        for (int i = 0; i < selectedUIIndex.length; i++)
        {
            int index = shown == null ? selectedUIIndex[i] : shown[selectedUIIndex[i]];
            System.out.println("INDEX IS "+index);
            // Vector.contains compares with Friend.equals, so equal Friend objects count as the
            // same entry.
            if (!this.selectedFriends.contains(this.friends[index]))
            {
                this.selectedFriends.addElement(this.friends[index]);
                this.listItems[index].setDetailIcons(detailIcons);
            }
            else
            {
                this.selectedFriends.removeElement(this.friends[index]);
                this.listItems[index].setDetailIcons(null);
            }
        }
        // The list is re-set, through the search filter, after the icons change so they redraw.
        filterFriends();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e)
    {   
        // Each selection event toggles the rows selected at that moment.
        toggleSelection();

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // Toggles only while suppressToggle is false; its initial value and setFriends both set it
        // true.
        if(!suppressToggle)
        {
            toggleSelection();
            suppressToggle=false;
        }
    }
}
