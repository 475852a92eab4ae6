/*
 * Shows, as a list of up to twenty rows, either the people the user follows or the people who
 * follow the user, with a header, a name filter and two tab buttons. doLayout builds the widgets
 * and must run before populateList, which uses the task tip and list it creates. populateList
 * starts a background thread that fetches one set of people and reads each row's picture data
 * there, then posts a runnable that fills the row and resets the list model. The shared updating
 * flag marks a load in progress: the tabs ignore presses while it is set, and clearing it makes an
 * older load leave its loop. searchList and the selection handlers read the arrays the loaders
 * fill.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MyFriendsUI extends SoundtrckrAbstractUI implements SelectionListener{
    /**
     * Parent of the list; its FillLayout makes each list built by layoutList fill the area.
     */
    protected Composite listComposite;
    protected ListBox list;
    protected Friend[] friends;//friends I'm following
    protected Friend[] followerFriends;//friends that follow me
    /**
     * Rows for friends and followerFriends, index for index; a slot stays null until its UI
     * runnable has run, and the array is null after an empty or failed fetch.
     */
    protected ListBoxItem[] modelFriends;
    protected ListBoxItem[] modelFollowers;
    protected Friend[] shown;//the person of each row while the list is filtered, else null
    protected ImageButton station;
    protected ImageButton player;
    protected ImageButton add;
    protected Text input;
    protected ImageButton following;
    protected ImageButton followers;
    String defaultText ="Enter name here.";
    /**
     * True while the Following tab is chosen; it picks which loader populateList runs and which
     * arrays searchList and the selection handlers use.
     */
    protected boolean follow=false;
    boolean firstTime=true;
    Vector listThreads = new Vector();
    /**
     * The latest loader thread; recreateList only rebuilds the list once one exists.
     */
    Thread createListThread;
    /**
     * Set by a loader when it starts, and cleared on the UI thread when its thread ends or by
     * populateList to make a running loader leave its loop.
     */
    protected boolean updating = false;
    /**
     * Most rows a loader builds; a longer fetch is cut to its first twenty people.
     */
    static int LIST_LIMIT=20;
    /**
     * Icon for rows whose picture data is null.
     */
    Image missing_person;

	public MyFriendsUI(SoundtrckrMidlet _midlet) {
		super(_midlet);
	}
    public void showFriends(){
    	populateList();
    }
    
	/**
	 * Builds the screen; the header variant depends on whether the previous screen, last, is an
	 * SPlayer.
	 */
	public void doLayout() {
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText ("Loading...");
		missing_person = getImage("missing_person.png");
    	firstTime=true;
    	if(last != null && last instanceof SPlayer){
    		createHeaderFromPlayer();
    	}else{
    		createHeaderFromStations();
    	}
    	
    	createHeaderEnd();
    	input = new Text(shell, SWT.SINGLE|SWT.LEFT);
    	input.setText(defaultText);
		input.setBackground(white);
		input.setForeground(black);
		input.setFont(getFont(8));
		input.setBounds(0, 71 , 360, 55);
		
		// Added after setText, so the default text itself triggers no filtering; every later edit
		// re-filters the rows.
		input.addModifyListener(new ModifyListener (){

            public void modifyText(ModifyEvent event) {
                searchList();
            }
		    
		});

		
		
		followers = new ImageButton(shell, "Followers-INACTIVE.png", "Followers-DEPRESSED.png");
		followers.setBounds(186, 150, 133, 54);
		followers.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent event) {
                
            }

            // While a load runs, presses do nothing, so the tab cannot change until the current
            // load ends.
            public void mouseDown(MouseEvent event) {
                if(updating){
                    return;
                }
                followers.setPressed(true);
                following.setPressed(false);
                
            }

            // follow is set before populateList so that the new thread runs the loader for this
            // tab.
            public void mouseUp(MouseEvent event) {
                if(updating){
                    return;
                }
                followers.setPressed(true);
                following.setPressed(false);
                follow=false;
                populateList();
                
            }
		    
		});
		
		
		following = new ImageButton(shell, "Following-INACTIVE.png", "Following-DEPRESSED.png");
		following.setBounds(45, 150, 136, 54);
		following.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent event) {
                
            }

            public void mouseDown(MouseEvent event) {
                if(updating){
                    return;
                }
                followers.setPressed(false);
                following.setPressed(true);
                
            }

            public void mouseUp(MouseEvent event) {
                if(updating){
                    return;
                }
                followers.setPressed(false);
                following.setPressed(true);
                follow=true;
                populateList();
                
            }
		    
		});
		// Following is the starting tab; doLayout loads nothing, so showFriends or populateList
		// must be called to fill the list.
		following.setPressed(true);
		follow=true;
		
		listComposite = new Composite(shell, SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		listComposite.setBounds( 0, 205, 360, 396);
		listComposite.setBackground(black);
		layoutList();
	}
	protected void layoutList(){
		// 34 is the ListBox item layout style
		list = new ListBox(listComposite, SWT.SINGLE | SWT.V_SCROLL, 34);
        list.setBackground(black);
        list.setFont(getFont(4));
        // The screen itself handles row selection through widgetSelected and
        // widgetDefaultSelected.
        list.addSelectionListener(this);
        // Laying out the composite and shell sizes the new list, including when recreateList
        // replaces a disposed one.
        listComposite.layout();
        shell.layout();
	}
    /**
     * Stops the old loader and swaps in a fresh list; on the first load no thread exists yet, so
     * nothing happens. Exceptions from interrupt, dispose or layout are swallowed, and the list
     * then gets the same one-slot null model the loaders use to clear it.
     */
    protected synchronized void recreateList(){
        if(createListThread != null){
            try{
                createListThread.interrupt();
                list.dispose();
                layoutList();
            }catch(Exception e){}
            ListBoxItem [] model = new ListBoxItem[1];
            list.setDataModel(model);
        }
    }
    /**
     * Header used when the previous screen was not the player: the plus button opens invite
     * settings with this screen as the caller, and the right button goes to stations.
     */
    protected void createHeaderFromStations() {
    	
    	Label bg = new Label(shell, SWT.CENTER);
    	bg.setImage(getImage("Friends-stations-header.png"));
    	bg.setBounds(0, 0, 165, 70);
    	
    	add = new ImageButton(shell, "Plus-button-INACTIVE.png", "Plus-button-DEPRESSED.png");
    	add.setBounds(164, 0, 71, 70);
    	add.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent event) {
                System.err.println(" Button Double");
                
            }

            public void mouseDown(MouseEvent event) {
                add.setPressed(true);
                System.out.println("Pressed Stations in MyStation");
                
            }

            public void mouseUp(MouseEvent event) {
                add.setPressed(false);
                UIController.showInviteSettings(getThis());
                
            }
    		
    	});
    	
    	station = new ImageButton(shell, "Stations-friends-INACTIVE.png", "Stations-friends-DEPRESSED.png");
    	station.setBounds(235, 0, 112, 70);
    	station.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent event) {
                
            }

            public void mouseDown(MouseEvent event) {
                station.setPressed(true);
                
            }

            public void mouseUp(MouseEvent event) {
                station.setPressed(false);
                UIController.showStations();
                
            }
    		
    	});
    }
    /**
     * Player variant of the header; its right button returns to the player and also closes this
     * screen, which the stations variant does not.
     */
    protected void createHeaderFromPlayer() {
    	
    	Label bg = new Label(shell, SWT.CENTER);
    	bg.setImage(getImage("Friends-stations-header2.png"));
    	bg.setBounds(0, 0, 165, 70);
    	
    	add = new ImageButton(shell, "Plus-button-INACTIVE.png", "Plus-button-DEPRESSED.png");
    	add.setBounds(164, 0, 71, 70);
    	add.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent event) {
            }

            public void mouseDown(MouseEvent event) {
                add.setPressed(true);
            }

            public void mouseUp(MouseEvent event) {
                add.setPressed(false);
                UIController.showInviteSettings(getThis());

            }
    		
    	});
    	
    	player = new ImageButton(shell, "Player-friends-button-INACTIVE.png", "Player-friends-button-DEPRESSED.png");
    	player.setBounds(235, 0, 112, 70);
    	player.addMouseListener(new MouseListener(){

            public void mouseDoubleClick(MouseEvent event) {
                
            }

            public void mouseDown(MouseEvent event) {
                player.setPressed(true);
                
            }

            public void mouseUp(MouseEvent event) {
                player.setPressed(false);
                UIController.showPlayer();
                close();
            }
    		
    	});
    }
 
    /**
     * Runs on the loader thread. Fetching and picture reads happen here; each row's widget work is
     * posted to the UI thread, since the list and Image need the display.
     */
    protected void createFriendsList() {
        updating=true;
        friends=getFriendsFollowingList();

        // An empty or failed fetch comes back as null. The list is then cleared, and so is
        // modelFriends.
        if(friends == null){
            modelFriends = null;
        	UIController.executeInUIThread(new Runnable() {
                public void run() {
                    ListBoxItem [] model = new ListBoxItem[1];
                    list.setDataModel(model);
                }
            });
            return;
        }
        // With 35 people, len becomes 20 and only friends[0] to friends[19] get rows.
        int len = friends.length;
        if(len > LIST_LIMIT){
            len = LIST_LIMIT;
        }
        
        this.modelFriends = new ListBoxItem[len];
        for (int i = 0; i < len; i++) {
            final int index = i;
            try{
                // populateList clears updating before starting a new load, so an older loop stops
                // here on its next pass.
                if(!updating){break;}
                try{
                    final ListBoxItem item = new ListBoxItem();
                    // The picture data is read on this thread; only the Image, which needs the
                    // display, is created in the UI runnable.
                    final ImageData imageData = getImageData( this.friends[i].getOwnerImageURL40());
                    UIController.executeInUIThread(new Runnable() {
                        public void run() {
                            try{
                                 Image img = missing_person;
                                if(imageData != null){
                                    img = new Image(shell.getDisplay(), imageData);
                                }
                                Image[] icon = new Image[1];
                                icon[0]=img;
                                item.setHeadingIcons(icon);
                                String t = friends[index].getName();
                                 item.setHeadingText(t);
                                 t = friends[index].getRecentArtists();
                                 item.setDetailText(t);
                                 // Each finished row replaces the whole model, so the list grows
                                 // as rows arrive while later slots are still null. shown is
                                 // cleared because the model is no longer a filtered copy.
                                 modelFriends[index] = item;
                                 shown = null;
                                 list.setDataModel(modelFriends);
                                
                            }catch(Exception e){
                            	e.printStackTrace();
                            }
                        }
                    });
                }catch(Exception e){}
                
               
            }catch(Exception e){
                e.printStackTrace();
            }
        }
       
    }
 
    /**
     * Clearing updating first makes any running loader leave its loop, and recreateList then
     * discards its list. The new thread's last UI runnable hides the tip and clears updating
     * again, which re-enables the tabs.
     */
    protected void populateList() {
        updating=false;
        tip.setVisible(true);
        recreateList();
        createListThread = new Thread() {
            public void run() {
                    if(follow){
                        createFriendsList();
                    }else{
                        createFollowersList();
                    }
                    
                    
            		UIController.executeInUIThread(new Runnable(){
            			public void run(){
            			    tip.setVisible(false);
            			    updating=false;
            			}
            		});
            	
            }
        };
        createListThread.start();
        
    }
    /**
     * Same steps as createFriendsList for the Followers tab, with getFriendsFollowedList as the
     * source.
     */
    protected void createFollowersList() {
        
        updating=true;
        
        followerFriends=getFriendsFollowedList();

        if(followerFriends == null){
            modelFollowers = null;
            UIController.executeInUIThread(new Runnable() {
                public void run() {
                    ListBoxItem [] model = new ListBoxItem[1];
                    list.setDataModel(model);
                }
            });
            return;
        }
        int len = followerFriends.length;
        if(len > LIST_LIMIT){
            len = LIST_LIMIT;
        }
        this.modelFollowers = new ListBoxItem[len];
        for (int i = 0; i < len; i++) {
            final int index = i;
            try{
                if(!updating){break;}
                try{
                    final ListBoxItem item = new ListBoxItem();
                    final ImageData imageData = getImageData( this.followerFriends[i].getOwnerImageURL40());
                    UIController.executeInUIThread(new Runnable() {
                        public void run() {
                            try{
                                Image img = missing_person;
                                if(imageData != null){
                                    img = new Image(shell.getDisplay(), imageData);
                                }
                                // A runnable that runs after populateList has cleared updating,
                                // and before a new loader sets it again, leaves the row and the
                                // model untouched.
                                if(!updating){return;}
                                Image[] icon = new Image[1];
                                icon[0]=img;
                                item.setHeadingIcons(icon);
                                String t = followerFriends[index].getName();
                                item.setHeadingText(t);

                                t = followerFriends[index].getRecentArtists();
                                item.setDetailText(t);

                                if(!updating){return;}
                                modelFollowers[index] = item;
                                if(!updating){return;}
                                shown = null;
                                list.setDataModel(modelFollowers);
                                
                            }catch(Exception e){
                            	e.printStackTrace();
                            }
                        }
                    });
                }catch(Exception e){}
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
    }
    public MyFriendsUI getListener() {
        return this;
	}
    /**
     * Copies the people of the DAO's followed stream into an array; an empty vector or any
     * exception gives null, which the loader treats as no rows.
     */
    protected Friend[] getFriendsFollowedList(){
        try{
            Vector f = UIController.getSoundtrckrDAO().getFriendsFollowedStream();
            if(f.isEmpty()){
                return null;
            }
            Friend[] friends = new Friend[f.size()];
            f.copyInto(friends);
            return friends;
            
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * A case-insensitive substring match on each row's heading text. An empty or all-space query
     * shows the full model again. For a filtered copy, shown keeps the person of each row.
     */
    protected void searchList() {
        // Trimming means a query of only spaces counts as empty and restores the full model.
        String s  = input.getText().toLowerCase().trim();
        // modelFriends and modelFollowers are null until that tab has loaded rows. Typing
        // before then filters nothing.
        ListBoxItem[] items = modelFriends;
        	if(!follow){
                items=modelFollowers;
            }
        if(items == null){
            return;
        }
        // With headings Anna, Bob and Dan and the query "an", rows 0 and 2 match, so filt holds
        // two items and shown holds friends[0] and friends[2].
        if(s.length()>0){
            Vector f = new Vector(items.length);
            Vector p = new Vector(items.length);
            for(int i=0;i<items.length;i++){
                    // items still loading are null
                    if(items[i] != null && items[i].getHeadingText().toLowerCase().indexOf(s) != -1){
                        f.addElement(items[i]);
                        // p grows in step with f, so shown[k] is the person of filtered row k; i
                        // indexes both arrays because the loaders fill them index for index.
                        p.addElement(follow ? friends[i] : followerFriends[i]);
                    }
            }
            ListBoxItem[] filt = new ListBoxItem[f.size()];
            f.copyInto(filt);
            shown = new Friend[p.size()];
            p.copyInto(shown);
            list.setDataModel(filt);
        }else{
            shown = null;
            list.setDataModel(items);
        }
       
    }
    /**
     * Copies the people of the DAO's following stream into an array; an empty vector or any
     * exception gives null, which the loader treats as no rows.
     */
    protected Friend[] getFriendsFollowingList(){
        try{
            Vector f = UIController.getSoundtrckrDAO().getFriendsFollowingStream();
            if(f.isEmpty()){
                return null;
            }
            Friend[] friends = new Friend[f.size()];
            f.copyInto(friends);
            return friends;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * The selection index is a row of the list as shown: of shown while filtered, else of friends
     * or followerFriends.
     */
    public void widgetSelected(SelectionEvent e) {
		int[] l = list.getSelectionIndices();
		if(l == null) {
			return;
		}
		Friend friend = null;
		// While filtered, with the query from the searchList example, row 1 maps to shown[1],
		// which is friends[2].
		if(shown != null){
		    friend = shown[l[0]];
		}else if(follow){
		    friend = friends[l[0]];
		}else{
		    friend = followerFriends[l[0]];
		}
		
		// The chosen person is stored in UIController and passed on with this screen as the
		// caller.
		UIController.setFriend(friend);
		UIController.showPersonDetail(friend, getThis());
	}

	/**
	 * Same lookup as widgetSelected, and it also returns when the selection is empty.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		int[] l = list.getSelectionIndices();
		if(l == null || l.length == 0) {
			return;
		}
		Friend friend = null;
		if(shown != null){
		    friend = shown[l[0]];
		}else if(follow){
		    friend = friends[l[0]];
		}else{
		    friend = followerFriends[l[0]];
		}
		UIController.setFriend(friend);
		UIController.showPersonDetail(friend, getThis());
	}

	

}
