/*
 * Lets the user pick friends and follow them. setFriends, or getFriends on a worker thread, fills
 * friends and calls populateListItems, which posts UI-thread tasks that each build one row with a
 * placeholder icon, then fetch the real picture in the background and swap it in. The search field
 * narrows the rows by name, and shown maps visible rows back to array positions. Tapping rows
 * toggles each friend in selectedFriends with a check icon, and Follow sends every selected friend
 * to the DAO. doLayout must run first, because filterListItems reads searchText and listBox.
 */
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

public class AddressBookFollowUI extends SoundtrckrAbstractUI implements SelectionListener{
	
	 /**
	  * Created by setFriends and hidden after a follow.
	  */
	 TaskTip taskTip;
	 ImageButton followButton,backButton;
	 private Composite listContainer;

	 private Image checkIcon;
	 ListBox listBox;
	 /**
	  * Only counts calls to toggleSelection, for log output.
	  */
	 private int selectCount = 0;
	 protected ListBoxItem[] listItems;
	 /** While the list is filtered, the position in friends and listItems of each shown row; else null. */
	 private int[] shown;
	
	 private Text searchText;
	  Friend[] friends;
	 /**
	  * Friends checked in the list; contains and removeElement compare with equals.
	  */
	 Vector selectedFriends = new Vector();
		
	
	
	 public AddressBookFollowUI(SoundtrckrMidlet midlet) {
        super(midlet);
    }

    /**
     * The tip is created before the empty check, so it exists even when no friends are passed and
     * no rows are built.
     */
    public void setFriends(Vector friendList){
        taskTip = new TaskTip(shell,SWT.INDETERMINATE);
        taskTip.setText("Adding Friends....");
        if(friendList == null || friendList.isEmpty()) {
        return;
       }
        friends = new Friend[friendList.size()];
        friendList.copyInto(friends);
        populateListItems();
    }
    
    /**
     * The DAO lookup runs off the UI thread; populateListItems is safe to call from here because
     * it only posts work to the UI thread.
     */
    public void getFriends(){
    	
    	Thread myThread;
 		class MyRunnable extends Thread{
    		public void run(){
    			Vector friends = UIController.getSoundtrckrDAO().findUsers();
    			if(friends==null||friends.isEmpty()){
    				System.out.println("NO INFO FOR Adress book friends");
    				return;
    			}
    			// The worker replaces the field on the enclosing screen, not its local Vector of
    			// the same name.
    			AddressBookFollowUI.this.friends = new Friend[friends.size()];
    			friends.copyInto(AddressBookFollowUI.this.friends);
    			populateListItems();
    			
    		}

    		
    	}
 		
    	myThread =new MyRunnable();
    	myThread.start();	
    		
    
    }

    public void doLayout() {
    	// Loaded once and reused as the detail icon of every checked row.
    	checkIcon=loadImage("check.png"); 
    	Label label = new Label(shell, SWT.CENTER);
    	label.setImage(loadImage("FollowPeople_header.png"));
    	label.setBounds(0,0,157,70);
    	
    	
    	followButton = new ImageButton(shell,"Follow-people-INACTIVE.png","Follow-people-DEPRESSED.png");
    	followButton.setBounds(156,0,95,70);
    	followButton.addMouseListener(new MouseListener(){
   		 public void mouseDoubleClick(MouseEvent e) {}
  	         public void mouseDown(MouseEvent e) { 
  	        	 followButton.setPressed(true);
  	        	
  	         }
  	         // Each selected friend is added in list order; the first exception ends the loop and
  	         // is ignored, and the invite screen is shown either way.
  	         public void mouseUp(MouseEvent e) { 
  	        	followButton.setPressed(false);
  	    		 try{
  	    		 Enumeration enums = selectedFriends.elements();
  	    		 while(enums.hasMoreElements()){
  	    			 Friend f = (Friend)enums.nextElement();
  	    			 System.out.println("Adding "+f.getName());
  	    			 UIController.getSoundtrckrDAO().addFriend(f);
  	    		 }
  	    		taskTip.setVisible(false);
  	      		 }catch (Exception e) {}
  	        	 // The screen is left open here, unlike the Back path.
  	        	 UIController.showAddressBookInviteUI(lastUI);
  	         }
   	});
    	backButton = new ImageButton(shell,"Back-follow-INACTIVE.png","Back-follow-DEPRESSED.png");
    	backButton.setBounds(251,0,96,70);
    	backButton.addMouseListener(new MouseListener(){
    		 public void mouseDoubleClick(MouseEvent e) {System.err.println(" Button Double");}
   	         public void mouseDown(MouseEvent e) { 
   	        	backButton.setPressed(true);
   	        	 System.out.println("Pressed Stations in MyStation");
   	         }
   	         public void mouseUp(MouseEvent e) { 
   	        	backButton.setPressed(false);
   	        	 // Back also goes to the invite screen, then closes this one.
   	        	 UIController.showAddressBookInviteUI(lastUI);
   	        	 close();
   	         }
    	});
    	addHeaderEnd();
		
		
		searchText = new Text(shell, SWT.SINGLE | SWT.LEFT);
		searchText.setBounds(0, 80, 360, 55);
		searchText.setBackground(white);
		searchText.setForeground(black);
		searchText.setFont(getFont(8));
		// Every edit, including clearing the field, rebuilds the list model.
		searchText.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e) {
	        	filterListItems();
	        }
	    });

		listContainer = new Composite(shell, SWT.NONE);
		listContainer.setLayout(new FillLayout(SWT.VERTICAL));
		
		listContainer.setBounds(0, 140, 360, 500);

        // The shell is laid out before the ListBox is created inside listContainer, which is laid
        // out again afterwards.
        shell.layout();

		listBox = new ListBox(listContainer, SWT.MULTI | SWT.V_SCROLL, 97);
		listBox.setBackground(new Color(shell.getDisplay(), 0, 0, 0));

		// Taps reach widgetSelected and widgetDefaultSelected below.
		listBox.addSelectionListener(this);
		listContainer.layout();
	
    }
    
   
    /**
     * The array is sized for the first 30 friends, the only ones that get items; a slot stays null
     * until its item is built, and filterListItems skips it.
     */
    protected final void populateListItems() {
    	if (friends == null){
    		return;
    	}
    		    	
        //create an array of list items, filling at most the first 30
		int size = friends.length;
		// With 45 friends, size is 30 and friends 30 to 44 never get rows.
		if(friends.length> 30)
			size = 30;
		listItems = new ListBoxItem[size];
		for(int i = 0; i < size; i++){
			// A final copy of the loop index, so the nested tasks can read it.
			final int i1 = i;
			try{
				Runnable runnable = new Runnable()
				{
					public void run() {
						try{
							ListBoxItem item  = new ListBoxItem();
							Image image = loadImage("missing_person.png");
							
							// The placeholder is also stored on the friend, not only on the row.
							friends[i1].setOwnerImage(image);
							
							item.setHeadingIcons(new Image[]{image});
		        			item.setDetailText(friends[i1].getName());
		        			listItems[i1] = item;
		        			
		        			 // load the real picture in the background and swap it in on the UI thread
		        			 Thread myThread = new Thread(){
		        	 	    		public void run(){
		        	 	    			final ImageData data =
										getImageData(AddressBookFollowUI.this.friends[i1].getOwnerImageURL());
		        	 	    			Runnable r = new Runnable(){
		        	 	    				public void run(){
		        	 	    					
		        	 	    					Image image1 = new Image(AddressBookFollowUI.this.shell.getDisplay(), data);
		        	 	    					Image [] images = new Image [] {image1};
					        					listItems[i1].setHeadingIcons(images);
					        					// The whole model is reset, through the search
					        					// filter, because changing an item's icon alone
					        					// is not redrawn by the ListBox.
					        					filterListItems();
		        	 						}
		        	 	    			};
		        	 	    			// The ImageData is read on the background thread, but the
		        	 	    			// Image is built and set on the UI thread.
		        	 	    			UIController.executeInUIThread(r);
		        	 	    			
		        	 	    		}                                       
		        	 	    	};
		        	 	    	myThread.start();
		        			
		        			// Refiltering after each item lets the list grow as items arrive;
		        			// slots not built yet are still null.
		        			filterListItems();
		        			
		        			
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// Only schedules the task, so the loop ends before any row exists and the rows are
				// built in index order later.
				UIController.executeInUIThread(runnable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    protected final void filterListItems() {
    	// Before any friends are listed there is nothing to filter.
    	if(listItems == null){
    		return;
    	}
    	// Matching ignores case and surrounding spaces: " AN" becomes "an" and matches both "Dan"
    	// and "Anna".
    	String s = searchText.getText().toLowerCase().trim();
    	if(s.length() > 0){
    		Vector items = new Vector(listItems.length);
    		// Only the first items.size() entries are meaningful; the rest stay 0.
    		shown = new int[listItems.length];
    		for(int i = 0; i < listItems.length; i++){
    			if(listItems[i] == null){
    				continue;
    			}
    			// Matches the detail text, the friend's name that populateListItems sets.
    			String itemStr = listItems[i].getDetailText().toLowerCase();
    			if( itemStr.indexOf(s) != -1){
    				// With names Bob, Ann, Dan and the search "an", shown becomes [1, 2], so
    				// visible row 1 is Dan at position 2.
    				shown[items.size()] = i;
    				items.addElement(listItems[i]);
    			}
    		}
    		ListBoxItem[] array = new ListBoxItem[items.size()];
    		items.copyInto(array);
    		listBox.setDataModel(array);
    	}
    	else {
    		// Unfiltered, each visible row index is already the array position.
    		shown = null;
    		listBox.setDataModel(listItems);
    	}
    }
    private void toggleSelection(int [] indexes){
    	System.out.println("IN Select Friends "+selectCount++);
    	if(indexes == null)
    		return;
    	Image[] images = {checkIcon};
    	int index;
    	for(int i = 0; i < indexes.length; i++){
    		// Continuing the example, a tap on visible row 1 gives index 2, which is Dan in
    		// friends and listItems.
    		index = shown == null ? indexes[i] : shown[indexes[i]];
    		System.out.println("INDEX IS "+index);
    		// Indexes are rows of the list as shown; while it is filtered, shown maps them to
    		// positions in friends.
    		if(!selectedFriends.contains(friends[index])){
    			selectedFriends.addElement(friends[index]);
    			// The row shows the check icon while the friend is selected, and none after a
    			// second tap.
    			listItems[index].setDetailIcons(images);
    		}
    		else{
    			selectedFriends.removeElement(friends[index]);
    			listItems[index].setDetailIcons(null);
    		}
    	}
    	
    	// Rebuilding the model redraws the changed icons and keeps the current filter.
    	filterListItems();
    }

    public void widgetSelected(SelectionEvent e) {
    	// Every currently selected row is passed, so with multi-selection each one is toggled on
    	// every event.
    	toggleSelection(listBox.getSelectionIndices());
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    	// Only index 0 is toggled here; other default selections, and one with nothing selected,
    	// are left to widgetSelected.
    	int[] indexes = listBox.getSelectionIndices();
    	if(indexes.length > 0 && indexes[0] == 0){
    		toggleSelection(new int []{0});
    	}
    }

	


}
