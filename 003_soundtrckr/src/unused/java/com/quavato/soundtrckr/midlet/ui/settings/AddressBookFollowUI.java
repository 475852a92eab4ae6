/*
 * Lets the user pick which people, found through the phone's email messages, to add as friends.
 * getFriends runs on its own thread: it takes a sender address from each retrieved email, asks the
 * web service for matching users, drops those the local DAO already knows, and hands the rest to
 * setFriends. createList then builds up to 30 list rows on the UI thread, each starting with a
 * placeholder picture that getProfilePic later swaps for a downloaded one. A search box filters
 * the rows, and shown maps a filtered row back to the full model. The follow button stores each
 * selected person through the DAO.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.EmailMessage;
import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.PIMFacade;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddressBookFollowUI extends SoundtrckrAbstractUI implements SelectionListener{
	
	/**
	 * Candidates in list order; index i here and model[i] describe the same person, and
	 * selectFriends relies on that.
	 */
	Friend[] friends;
	Image check;
	Text sInput;
	Composite listComposite;
	ListBox list;
	protected ListBoxItem[] model;
	int[] shown; // the model position of each row while the list is filtered, else null
	ImageButton back, follow;
	/**
	 * People currently toggled on; selectFriends adds and removes entries, and inviteFriends reads
	 * them.
	 */
	Vector selectedFriends = new Vector();
	TaskTip tip;
	int counter = 0;
	/**
	 * Set true by setFriends and cleared when the first downloaded picture arrives.
	 */
	boolean firstTime = true;
	
	public AddressBookFollowUI(SoundtrckrMidlet midlet) {
		super(midlet);
		

	}

	/**
	 * Called from the lookup thread, not the UI thread, so the tip is made and the list items are
	 * built (in createList) through executeInUIThread. An empty or null vector leaves the list
	 * untouched.
	 */
	public void setFriends(Vector friends)
	{
		UIController.executeInUIThread(new Runnable(){
			public void run() {
				tip = new TaskTip(shell, SWT.ICON_INFORMATION);
				tip.setText("Adding Friends....");
			}});
		firstTime = true;
		if (friends == null || friends.isEmpty())
		{
			return;
		} else {
			this.friends = new Friend[friends.size()];
			friends.copyInto(this.friends);
			createList();
		}
	}
	
	public void getFriends()
	{
		new Thread(){
			public void run()
			{
				EmailMessage[] emails = PIMFacade.retriveEmails();
				
				// When there are no emails, or later no matching users, the thread just ends and
				// no tip is shown.
				if (emails == null || emails.length == 0)
				{
					return;
				}				
				
				String[] addrs = new String[emails.length];
				 
				for (int i = 0; i < emails.length; i++)
				{
					// Only the first sender of each message is used, giving one lookup address per
					// email.
					addrs[i] = emails[i].getFrom()[0].getAddress();
				}
					
				Friend[] friends = UIController.getSoundtrckrWS().getAllFriendsByEmail(addrs);
				
				
				if (friends == null || friends.length == 0)
				{
					return;
				}
				
				Vector friendList = new Vector();
				for (int i = 0; i < friends.length; i++)
				{
					// Users already stored locally as friends are left out, so only new people are
					// offered.
					if (!UIController.getSoundtrckrDAO().isFriend(friends[i].getRemoteUser()))
					{
						friendList.addElement(friends[i]);
					}
				}
				
				if (!friendList.isEmpty())
				{
					setFriends(friendList);
				} else {
					// When nobody new is found, only a plain tip is shown; asyncExec is needed
					// because this code still runs on the lookup thread.
					Display.getDefault().asyncExec(new Runnable(){

						@Override
						public void run() {
							tip = new TaskTip(shell, SWT.NONE);
							tip.setText("No Friends Found");
						}});
					
				}
			}
		}.start();
	}
	
	public void doLayout() {
		check = this.getImage("check.png");
		Label header = new Label(shell,SWT.CENTER);
		header.setImage(this.getImage("FollowPeople_header.png"));
		header.setBounds(0,0,157,70);
		
		
		follow = new ImageButton(shell, "Follow-people-INACTIVE.png", "Follow-people-DEPRESSED.png");
		follow.setBounds(156,0,95,70);
		follow.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent e) {
						
					}

					public void mouseDown(MouseEvent e) {
						follow.setPressed(true);
						
					}

					public void mouseUp(MouseEvent e) {
						follow.setPressed(false);
						// Selected people are stored before the screen moves on to the invite
						// screen.
						inviteFriends();
						UIController.showAddressBookInviteUI(last);
					}});
		back = new ImageButton(shell, "Back-follow-INACTIVE.png", "Back-follow-DEPRESSED.png");
		back.setBounds(251,0,96,70);
		back.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent event) {
						System.err.println(" Button Double");
					}

					public void mouseDown(MouseEvent event) {
						back.setPressed(true);
						System.out.println("Pressed Stations in MyStation");
					}

					public void mouseUp(MouseEvent event) {
						back.setPressed(false);
						UIController.showAddressBookInviteUI(last);
						
						
						// Back closes this screen after showing the invite screen, while the
						// follow button leaves it open.
						AddressBookFollowUI.this.close();

					}});
		createHeaderEnd();	
		
		sInput = new Text(shell, SWT.LEFT | SWT.SINGLE); 
		sInput.setBounds(0,80,360,55);
		sInput.setBackground(white);
		sInput.setForeground(black);
		sInput.setFont(this.getFont(8));
		sInput.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit to the search text refilters the list at once.
				searchList();
				
			}});
		
		
		
		
		listComposite = new Composite(shell,SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		listComposite.setBounds(0,140,360,500);
		shell.layout();
		
		list = new ListBox(listComposite, SWT.V_SCROLL | SWT.MULTI, 97);
		list.setBackground(new Color(shell.getDisplay(), 0,0,0));
		list.addSelectionListener(this);
		listComposite.layout(true);
	}
	
	protected void createList()
	{
		if (friends == null)
		{
			return;
		}
		
		// only the first 30 friends get list items, and model has a slot for each of them
		final int length = friends.length > 30? 30 : friends.length;
		model = new ListBoxItem[length];
		for (int i = 0; i < length; i++)
		{
			final int index = i;
			try {
				
				
				// Each row is built in its own runnable on the UI thread, while this loop runs on
				// the thread that called setFriends. index is a final copy, so each runnable keeps
				// its own value.
				UIController.executeInUIThread(new Runnable(){
					  public void run() {
						  try {
						  final ListBoxItem item = new ListBoxItem();
						  Image defaultProfile = getImage("missing_person.png");
						  friends[index].setOwnerImage(defaultProfile);
						  item.setHeadingIcons(new Image[] { defaultProfile });
					      item.setDetailText(friends[index].getName());
						  model[index] = item;
						  
						  // The placeholder picture stays unless the download in getProfilePic
						  // returns an image.
						  getProfilePic(index);
						  // through the search, so a filter stays
						  searchList();
						  } catch (Exception e){
							  e.printStackTrace();
						  }

					  }
					});
			} catch (Exception e){
				e.printStackTrace();
			}
			
			
		}
		
	}
	
	protected void inviteFriends()
	{
		
		try {
			Enumeration selected = this.selectedFriends.elements();
			while (selected.hasMoreElements())
			{
				Friend friend = (Friend) selected.nextElement();
				System.out.println("Adding " + friend.getName());
				UIController.getSoundtrckrDAO().addFriend(friend);
			}
			
			// Exceptions from the DAO or from hiding the tip are caught and ignored, so the people
			// added before a failure stay stored.
			tip.setVisible(false);
			
		} catch (Exception e) {
			
		}
		

	}
	
	protected void searchList()
	{
		// nothing loaded yet
		if (model == null)
		{
			return;
		}
		String text = sInput.getText().toLowerCase().trim();
		
		if (text.length() > 0)
		{
			Vector items = new Vector(model.length);
			shown = new int[model.length];
			for (int i = 0; i < model.length; i++)
			{
				// Entries are matched by the name a row shows (its detail text), lowercased, as a
				// substring of the trimmed search text. For example, "ann" matches "Joanne". Rows not
				// built yet are null.
				if (model[i] != null && model[i].getDetailText().toLowerCase().indexOf(text) != -1)
				{
					items.addElement(model[i]);
					// Example: with rows Ann, Bob and Joanne and the search "o", Bob and Joanne
					// match, so shown[0] is 1 and shown[1] is 2. Slots past the match count are
					// unused.
					shown[items.size() - 1] = i;
				}
			}
			
			ListBoxItem[] newModel = new ListBoxItem[items.size()];
			items.copyInto(newModel);
			
			list.setDataModel(newModel);
		} else {
			shown = null;
			list.setDataModel(model);
		}	
	}

	/**
	 * Each index toggles that friend: unselected ones are added and get the check icon, selected
	 * ones are removed and lose it. Indices are rows of the list as shown; while it is filtered,
	 * shown maps them to positions in the full model, and the filter stays.
	 */
	protected void selectFriends(int[] index)
	{
		System.out.println("IN Select Friends " + (counter++));
		if (index == null)
		{
			return;
		}
		
		final Image[] image = new Image[] {check};
		for (int i = 0; i < index.length; i++)
		{
			int ndx = shown != null ? shown[index[i]] : index[i];
			System.out.println("INDEX IS " + ndx);
			// Vector.contains compares by equals, so toggling the same person twice removes them
			// again.
			if (!selectedFriends.contains(friends[ndx])){
				selectedFriends.addElement(friends[ndx]);
				model[ndx].setDetailIcons(image);
			} else {
				selectedFriends.removeElement(friends[ndx]);
				model[ndx].setDetailIcons(null);
			}
			
			 
		}
		
		// Setting the data model again redraws the rows, so the changed check icons show and the
		// current filter is kept.
		searchList();
	}
	
	protected void getProfilePic(final int index)
	{
		// The download runs on its own thread, so the UI thread does not wait on it; only the icon
		// swap is posted back through asyncExec.
		new Thread(){
			public void run()
			{
				final Image image = getRemoteImage(friends[index].getPicURL());
				
				if (image != null)
				{
					try {
					friends[index].setOwnerImage(image);
					Display.getDefault().asyncExec(new Runnable(){

						@Override
						public void run() {
							model[index].setHeadingIcons(new Image[] { image });
							
							if (firstTime) firstTime = false;
							// Refiltering after the icon change makes the list show the new
							// picture.
							searchList();									
						}});
					
					} catch (Exception e){
						 
					}
				}
			}
			
		}.start();
		
	}

	public void widgetSelected(SelectionEvent e) {
	
		selectFriends(list.getSelectionIndices());
		
	}
	
	public void widgetDefaultSelected(SelectionEvent e)
	{
		
		// A default selection acts only when the first selected row index is 0, and then it
		// toggles row 0.
		if (list.getSelectionIndices()[0] == 0)
		{
			selectFriends(new int[] {0});
		}
		
	}

}
