package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Chat screen: shows a list of comments and lets the user send a new one.
 *
 */
public class ChatUI extends SoundtrckrAbstractUI {
	/*Back button to the player*/
	private ImageButton back;
	/*Display the Station Logo*/
	private Label header;
	/* Displays a ListBox of comments of listeners*/
	ListBox list;
	private Composite listComposite;
	SoundtrckrDAO dao;
	/*Comments collection for the current user*/
	Comment[] comments;
	/*List to hold model data for the ListBox*/
	protected ListBoxItem[] model;
	
	Text input;
	ImageButton send;
	
	
	String userId;
	
	
	
	public ChatUI(SoundtrckrMidlet midlet){
		super(midlet);
		dao = UIController.getSoundtrckrDAO();

	}
	

	public void doLayout(){
		/*Order of Layout must be kept*/
		back = new ImageButton(shell, "Back-button-INACTIVE.png","Back-button-DEPRESSED.png");
		back.setBounds(0,0,105,70);
		back.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
				/*If back is hit, go back to the player*/
				back.setPressed(false);
				UIController.showPlayer();

			}

			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
				System.out.println("Pressed Stations in MyStation");

			}
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		/*Station Header*/
		header = new Label(shell,SWT.CENTER);
		header.setImage(getImage("Stationdetail-header.png"));
		// 360 - 2*53 = 254 pixels wide, starting right after the 105 pixel back button.
		header.setBounds(105,0,360-2*53,70);
		
		listComposite = new Composite(shell,SWT.NONE);
		listComposite.setLayout(new FillLayout(SWT.VERTICAL));
		listComposite.setBounds(0, 215, 360, 355);
		shell.layout();
		
		// The ListBox is created after the composite has been laid out, which is why the layout
		// order must be kept.
		list = new ListBox(listComposite,SWT.SINGLE|SWT.V_SCROLL,33);
	    list.setBackground(new Color(shell.getDisplay(), 0x00, 0x00, 0x00));	
		
		input = new Text(shell,SWT.SINGLE);
		input.setBackground(white);
		input.setForeground(black);
		input.setFont(getFont(6));
		input.setBounds(10,590,247,55);
		
		send = new ImageButton(shell, "Send-INACTIVE.png", "Send-DESPRESSED.png");
		send.setBounds(247,571,113, 69);
		send.addMouseListener(new MouseListener() {
			public void mouseUp(MouseEvent e) {
				/*Send the typed comment and refresh the list*/
				send.setPressed(false);
				// The comment is sent and the list is reloaded in the same UI callback; both DAO
				// calls block the UI thread.
				addComment(input.getText());
				createList();

			}

			public void mouseDown(MouseEvent e) {
				send.setPressed(true);
			}
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		
		
		
	}
	
	/**
	 * Loads the comments and fills the comment ListBox from them
	 */
	private void createList(){
		// Returns without touching the list when the DAO gives no comments, so the old items stay
		// on screen.
		comments = getComments();
	    if(comments == null){
	    	return;
	    }
	    final Image displayImage = getImage("missing_person.png");
	    model = new ListBoxItem[comments.length];
	    // Each item is built on the UI thread through a short-lived worker thread, so items can
	    // arrive in any order; model holds null slots until all are filled.
	    for(int i=0;i<comments.length;i++){			
			final int index=i;
			try{ 
				Thread t = new Thread(){
					
					  @Override
					  public void run() {
						  
						UIController.executeInUIThread(new Runnable(){
							  public void run(){
									ListBoxItem item = new ListBoxItem();
									item.setHeadingIcons(new Image[] {displayImage});	
									item.setDetailText(comments[index].getComment());
									model[index] = item;
									// The whole model array, with any null entries still in it, is
									// set again each time an item arrives.
									list.setDataModel(model);
							  }});

					  }
				};
				t.start();
			} 
			catch (Exception e){
				e.printStackTrace();
			}	
		}
		listComposite.layout();
	}
	
	protected Comment[] getComments(){
		 // Comments are requested with type "user" for the current userId; a null Vector is passed
		 // on to the caller as null.
		 Vector v = dao.getComments("user",userId);  
	     if (v==null){
	    	 return null;
	     }

	     Comment[] comments = new Comment[v.size()];
	     v.copyInto(comments);
	     return comments;
	}
	
	protected void addComment(String msg){
		Comment comment = new Comment();
		comment.setComment(msg);
		// Outgoing comments are marked with type "chat"; no user id is set on them here.
		comment.setType("chat");
		dao.addComment(comment);
	}
}
