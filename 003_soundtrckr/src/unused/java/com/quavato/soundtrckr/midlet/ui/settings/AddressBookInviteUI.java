/*
 * Lets the user pick phone contacts and send all of them one invite email. getFriends shows a tip,
 * reads contacts through PIMFacade on the calling thread, and passes them to createList, which
 * queues list rows for up to 30 of them on the UI thread, each with a placeholder picture. The
 * search box filters rows by name, and shown maps a filtered row back to its model position.
 * Tapping a row toggles its check mark and its place in selectedFriends. The invite button joins
 * the selected contacts' addresses into a single email through UIController, then returns to the
 * invite settings screen.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddressBookInviteUI extends SoundtrckrAbstractUI implements SelectionListener{
	
	Friend[] friends;
	Image check;
	Text sInput;
	Composite listComposite;
	ListBox list;
	protected ListBoxItem[] model;
	int[] shown; // the model position of each row while the list is filtered, else null
	ImageButton back, invite;
	Vector selectedFriends = new Vector();
	TaskTip tip;
	int counter = 0;
	boolean firstTime = true;
	
	public AddressBookInviteUI(SoundtrckrMidlet midlet) {
		super(midlet);
		
	}

	public void getFriends()
	{
		tip = new TaskTip(shell, SWT.ICON_INFORMATION);
		tip.setText("Finding Contacts.....");
		tip.setVisible(true);
		
		Vector friends = PIMFacade.retriveContacts();
		// With no contacts the method returns here, so the tip stays visible with its searching
		// text.
		if (friends == null || friends.isEmpty())
		{
			return;
		} else {
			this.friends = new Friend[friends.size()];
			friends.copyInto(this.friends);
			createList();
			// The rows may still be pending on the UI thread when the tip is hidden, because
			// createList only queues them.
			tip.setVisible(false);
		}
	}
	
	public void doLayout() {
		check = this.getImage("check.png");
		Label header = new Label(shell,SWT.CENTER);
		header.setImage(this.getImage("Suggested-friends-header.png"));
		header.setBounds(0,0,159,70);
		
		
		invite = new ImageButton(shell, "Invite-action-INACTIVE.png", "Invite-action-DEPRESSED.png");
		invite.setBounds(158,0,93,70);
		invite.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent e) {
						
					}

					public void mouseDown(MouseEvent e) {
						invite.setPressed(true);
						
					}

					public void mouseUp(MouseEvent e) {
						invite.setPressed(false);
						inviteFriends();
						UIController.showInviteSettings(last);
						// The invite button closes this screen after switching screens, while back
						// only switches.
						close();
					}});
		back = new ImageButton(shell, "Back-invite-INACTIVE.png", "Back-invite-DEPRESSED.png");
		back.setBounds(251,0,96,70);
		back.addMouseListener(
				new MouseListener(){
					public void mouseDoubleClick(MouseEvent event) {
						
					}

					public void mouseDown(MouseEvent event) {
						back.setPressed(true);
					}

					public void mouseUp(MouseEvent event) {
						back.setPressed(false);
						UIController.showInviteSettings(last);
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
		
		// only the first 30 contacts get list items, and model has a slot for each of them
		final int length = friends.length > 30? 30 : friends.length;
		model = new ListBoxItem[length];
		for (int i = 0; i < length; i++)
		{
			final int index = i;
			try {
				
				
				// index is a final copy, so each queued runnable builds its own row, and the loop
				// does not wait for the runnables to run.
				UIController.executeInUIThread(new Runnable(){
					  public void run() {
						  try {
						  final ListBoxItem item = new ListBoxItem();
						  Image defaultProfile = getImage("missing_person.png");
						  // Each contact's owner image starts as the same placeholder picture
						  // shown in its row.
						  friends[index].setOwnerImage(defaultProfile);
						  item.setHeadingIcons(new Image[] { defaultProfile });
					      item.setDetailText(friends[index].getName());
						  model[index] = item;
						  // The data model is reset after every item, through the search so a
						  // filter stays, so the list grows as items are created on the UI thread.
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
		if (selectedFriends.isEmpty())
		{
			// Returning here keeps the substring call below from getting an end of -1 on an empty
			// string.
			return;
		}
		
		try {
			Enumeration selected = selectedFriends.elements();
			String friendString = "";
			while (selected.hasMoreElements())
			{
				Friend friend = (Friend) selected.nextElement();
				// Example: contacts with addresses a and b give "a,b," here, and cutting off the
				// last character sends "a,b".
				friendString = friendString + friend.getEmail() + ",";
			}
		
			UIController.sendInviteEmail(friendString.substring(0,friendString.length() - 1));
			// The analytics event is logged only when the send call returns without throwing.
			UIController.logGoogleAnalytics("Invite", "InviteAddressBook", "None");
			
		} catch (Exception e) {
			e.printStackTrace();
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
				// rows show the name as detail text; rows not built yet are null
				if (model[i] != null && model[i].getDetailText().toLowerCase().indexOf(text) != -1)
				{
					items.addElement(model[i]);
					// shown[k] records which model row sits at filtered position k; only the first
					// items.size() entries are set by this pass.
					shown[items.size() - 1] = i;
				}
			}
			
			ListBoxItem[] newModel = new ListBoxItem[items.size()];
			items.copyInto(newModel);
			
			list.setDataModel(newModel);
		} else {
			// An empty or all-space search shows the full model again and drops the mapping, so
			// row indices are used as they are.
			shown = null;
			list.setDataModel(model);
		}	
	}

	/**
	 * Toggles selection per index using model positions (through shown while the list is
	 * filtered); the same index picks from friends and from model, so the two arrays must stay
	 * aligned.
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
			if (!selectedFriends.contains(friends[ndx])){
				selectedFriends.addElement(friends[ndx]);
				// The check icon in each row mirrors membership in selectedFriends, and the
				// refilter at the end redraws it.
				model[ndx].setDetailIcons(image);
			} else {
				selectedFriends.removeElement(friends[ndx]);
				model[ndx].setDetailIcons(null);
			}
			
			 
		}
		
		searchList();
	}
	
	protected void getProfilePic(final int index)
	{
		new Thread(){
			public void run()
			{
				
				// The download runs on its own thread, and only the icon swap is posted to the UI
				// thread.
				final Image image = getRemoteImage(friends[index].getPicURL()); 
				
				if (image != null)
				{
					try {
					friends[index].setOwnerImage(image);
				
					UIController.executeInUIThread(new Runnable(){
						  public void run() {
							model[index].setHeadingIcons(new Image[] { image });
							
							if (firstTime) firstTime = false;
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
		
		// Acts only when the first selected row index is 0, and then toggles row 0.
		if (list.getSelectionIndices()[0] == 0)
		{
			selectFriends(new int[] {0});
		}
		
	}

}
