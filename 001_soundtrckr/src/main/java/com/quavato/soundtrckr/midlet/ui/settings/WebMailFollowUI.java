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
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class WebMailFollowUI extends SoundtrckrAbstractUI implements SelectionListener {
	
    ImageButton backButton, followButton;
    
    Friend[] friends;
	
    /** UI widgets */
    private Composite listContainer;

	ListBox listBox;
	
    protected ListBoxItem[] listItems;
    
    /** While the list is filtered, the position in friends and listItems of each shown row; else null. */
    private int[] shown;
    
    Vector selectedFriends = new Vector(); 
    
    Vector suggestedFriends = new Vector(); 

    /** The selection indicator image. */
    private Image checkIcon;
    
    private Text searchText;
    
    TaskTip progressTip;
    
    private int selectionCount = 0;
    
    /**
     * Constructor
     *
     * @param midlet The main midlet
     */
    public WebMailFollowUI(SoundtrckrMidlet midlet) {
        super(midlet);
    }
    
    /**
     * A null or empty vector is ignored, and any earlier list stays as it is.
     */
    public void setFriends(Vector friends)
    {
    	if((friends == null) || (friends.isEmpty()))
    	{
    		return;
    	}
    	
    	this.friends = new Friend[friends.size()];
    	friends.copyInto(this.friends);
        updateListItems();
    }

    public void getFriends(final String username, final String password)
    {
    	progressTip.setVisible(true);
    	// The suggested-friends call runs off the UI thread, and updateListItems posts its widget
    	// work back to the UI thread.
    	new Thread(){
			public void run() {
				suggestedFriends = UIController.getSoundtrckrDAO().getWebmailSuggestedFriends(username, password);
				// The fetch is over, so the tip is hidden even when no contact is listed.
				UIController.executeInUIThread(new Runnable() {
					public void run() {
						progressTip.setVisible(false);
					}
				});
		    	if((suggestedFriends != null) && (!suggestedFriends.isEmpty()))
		    	{
		    		// Keep only contacts that are already registered users
		    		Vector filteredFriends = new Vector();
		    		Enumeration e = suggestedFriends.elements();
		    		while(e.hasMoreElements()) {
		    			Friend friend = (Friend) e.nextElement();
		    			// Only contacts with a positive id are listed. If none qualify, friends
		    			// and the list are left unchanged.
		    			if(friend.getId() > 0) {
		    				filteredFriends.addElement(friend);
		    			}
		    		}
		    		if(filteredFriends.isEmpty()) {
		    			return;
		    		}
		    		friends = new Friend[filteredFriends.size()];
		    		filteredFriends.copyInto(friends);
		    		updateListItems();
		    	}
			}
    	}.start();
    }
    
    public void doLayout()
    {
    	// The tip is created hidden here and is shown only while contacts are being fetched.
    	progressTip = new TaskTip(shell, SWT.INDETERMINATE);
        progressTip.setText("Retrieving Contacts...");
        
    	checkIcon = getImage("check.png");
    	    	
        Label logoLabel = new Label(shell,SWT.CENTER);
        logoLabel.setImage(getImage("FollowPeople_header.png"));
        logoLabel.setBounds(0,0,157,70);
        
        followButton = new ImageButton(shell, "Follow-people-INACTIVE.png", "Follow-people-DEPRESSED.png");
        followButton.setBounds(156,0,95,70);
        followButton.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent event) {
            }

            public void mouseDown(MouseEvent event) {
            	followButton.setPressed(true);
            }

            // Each selected friend is added in turn. The invite screen is shown even if adding
            // throws, because the catch is empty and the call comes after it.
            public void mouseUp(MouseEvent event) {
            	followButton.setPressed(false);
            	try {
            		Enumeration e = selectedFriends.elements();
            		while(e.hasMoreElements()) {
            			Friend friend = (Friend) e.nextElement();
            			System.out.println("Adding " + friend.getName());
						UIController.getSoundtrckrDAO().addFriend(friend);
					}
            		progressTip.setVisible(false);
            	} catch (Exception e) {}
            	UIController.showWebMailInviteUI(last, suggestedFriends);
            }
        });
        
        backButton = new ImageButton(shell, "Back-follow-INACTIVE.png", "Back-follow-DEPRESSED.png");
        backButton.setBounds(251,0,96,70);
        backButton.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent event) {
				System.err.println(" Button Double");
			}

            public void mouseDown(MouseEvent event) {
				backButton.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

            public void mouseUp(MouseEvent event) {
            	backButton.setPressed(false);
				// The suggested list is passed back so the invite screen can show the same
				// contacts.
				UIController.showWebMailInviteUI(last, suggestedFriends);
				close();
			}
        });
        
        createHeaderEnd();
        
    	searchText = new Text(shell, SWT.SINGLE | SWT.LEFT);
        searchText.setBounds(0, 80, 360, 55);
        searchText.setBackground(white);
        searchText.setForeground(black);
        searchText.setFont(getFont(8));
        // The list is filtered again on every keystroke.
        searchText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				filterList();
			}
		});

        // Create a Composite to hold the ListBox widget
        listContainer = new Composite(shell,SWT.NONE);
        listContainer.setLayout(new FillLayout(SWT.VERTICAL));
        listContainer.setBounds(0,140,360,500);
        shell.layout();

        // Create the multi-selection ListBox widget with heading and detail icons.  Add a
        // selection listener to indicate when selection has changed.
        listBox = new ListBox(listContainer, SWT.V_SCROLL | SWT.MULTI, 97);
        listBox.setBackground(new Color(shell.getDisplay(), 0, 0, 0));
        listBox.addSelectionListener(this);
        listContainer.layout();
    }
    
    /**
     * Builds at most 30 list items, and sizes listItems to them, so with 45 friends it has 30
     * slots; filterList skips slots whose item is not built yet. Each item is built on the UI
     * thread, and the item at lastIndex hides the progress tip.
     */
    protected final void updateListItems()
    {
    	if(friends == null) return;
    	
    	selectedFriends.removeAllElements();
    	int listSize = friends.length;
    	if(listSize > 30)
    	{
    		listSize = 30;
    	}
    	listItems = new ListBoxItem[listSize];
    	
    	final int lastIndex = listSize - 1;
    	for(int i = 0; i < listSize; i++)
    	{
    		// Anonymous classes here can only read final locals, so the loop index is copied for
    		// each runnable.
    		final int current = i;
    		try {
	        	UIController.executeInUIThread(new Runnable(){
					public void run() {
						// Builds the list item for this friend with a placeholder image.
						try {
							if(current == lastIndex)
							{
								progressTip.setVisible(false);
							}
							ListBoxItem item = new ListBoxItem();
							
					    	// Each item starts with a placeholder icon, which is replaced once the
					    	// real owner image arrives.
					    	Image icon = getImage("missing_person.png");
							friends[current].setOwnerImage(icon);
					    	item.setHeadingIcons(new Image[]{icon});
					    	item.setDetailText(friends[current].getName());
					        listItems[current] = item;
					        
					        // Load the real owner image in the background
					    	new Thread()
					    	{
					    		public void run()
					    		{
						    		// The owner image is fetched on this worker thread. The Image
						    		// is then created and set on the UI thread, because SWT
						    		// widgets and images may only be touched there.
						    		final ImageData data = getImageData(friends[current].getOwnerImageURL()); 

						    		UIController.executeInUIThread(new Runnable(){
										public void run() {
								    		Image icon = new Image(shell.getDisplay(), data);
								    		Image[] icons = new Image[]{icon};
							    			listItems[current].setHeadingIcons(icons);
							    			// The model is set again, through the search filter,
							    			// so the list shows the new heading icon.
							    			filterList();
										}
							    		});
					    		}

					    	}.start();
					    	
							// The model is re-set, through the search filter, after every item, so
							// the list grows one entry at a time as the runnables execute.
							filterList();
					        
					    } catch(Exception e) {
					    	e.printStackTrace();
					    }
					}
	        	});
    		}catch(Exception e) {
    			e.printStackTrace();
    			UIController.executeInUIThread(new Runnable() {
					public void run() {
						progressTip.setVisible(false);
					}
    			});
    			
    		}
    	}
    }
    
    /**
     * Matching is a case-insensitive substring test on the friend's name, after trimming the
     * search text. For example, "ann" matches "Joanne". Empty search text restores the full
     * listItems model.
     */
    protected final void filterList()
    {
    	// Before any friends are listed there is nothing to filter.
    	if (listItems == null) return;
    	String filterText = searchText.getText().toLowerCase().trim();
    	
    	if(filterText.length() > 0)
    	{
    		Vector filteredItems = new Vector(listItems.length);
    		shown = new int[listItems.length];
    		for(int i = 0; i < listItems.length; i++)
    		{
    			if(listItems[i] == null)
    			{
    				continue;
    			}
        		String itemText = listItems[i].getDetailText().toLowerCase();
        		if(itemText.indexOf(filterText) != -1)
        		{
        			shown[filteredItems.size()] = i;
        			filteredItems.addElement(listItems[i]);
        		}
    		}
    		ListBoxItem[] newItems = new ListBoxItem[filteredItems.size()]; 
    		filteredItems.copyInto(newItems);
    		listBox.setDataModel(newItems);
    	}
    	else
    	{
    		shown = null;
    		listBox.setDataModel(listItems);
    	}
    }
    
    /**
     * Selection indexes are rows of the list as shown; while it is filtered, shown maps them to
     * positions in friends and listItems. Each call flips the given friends in or out of
     * selectedFriends and shows or clears the check icon to match.
     */
    private void toggleSelection(int[] selectedIndexes) {
    	System.out.println("IN Select Friends " + selectionCount++);
        // Look up the index (should only be one entry).
        if (selectedIndexes == null)
            return;

        // Alter the value of the selected item - clear if selected, set if not selected.
        // Update the item, also.
        Image[] images = new Image[]{checkIcon};

        for (int i = 0; i < selectedIndexes.length; i++) {
            // Get the index value.
            int curIndex = shown == null ? selectedIndexes[i] : shown[selectedIndexes[i]];
            System.out.println("INDEX IS " + curIndex);
            
            // Toggle value and item icon.
            Friend friend = friends[curIndex];
            if(!(selectedFriends.contains(friend)))
            {
            	selectedFriends.addElement(friend);
            	listItems[curIndex].setDetailIcons(images);
            }
            else
            {
            	selectedFriends.removeElement(friend);
            	listItems[curIndex].setDetailIcons(null);
            }
        }
        // The model is re-applied, through the search filter, so the changed detail icons are
        // redrawn.
        filterList();
    }

    /**
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    public void widgetSelected(SelectionEvent evt)
    {
        // Get the current selection as indices.  Get the currently selected index (this will be the
        // one last added).
        int[] selectedIndexes = listBox.getSelectionIndices();
        toggleSelection(selectedIndexes);
    }

    /**
     * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent evt)
    {
        // Get the current selection as indices.  Only the first item is toggled here.
        int[] selectedIndexes = listBox.getSelectionIndices();
        
        // The default-selection event toggles only the first row, and only when it is the first
        // selected index; with nothing selected it does nothing.
        if(selectedIndexes.length > 0 && selectedIndexes[0] == 0)
        {
        	toggleSelection(new int[]{0});
        }
    }
}
