/*
 * Shows one radio station's image, name, location and owner, lists the station's comments, and
 * lets the user post a new comment. setStation must be called before doLayout, because building
 * the details reads the station field and loading comments uses stationId. Images that are not
 * already held in memory are fetched on background threads, and the labels are then updated on the
 * UI thread. Comments come from the DAO on a worker thread, each row is built on the UI thread,
 * and the list's data model is set again as rows and icons arrive.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.StringUtil;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Vector;

import org.eclipse.ercp.swt.mobile.ListBox;
import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Displays some detailed info about a 
 * radio station.
 */
public class StationDetailUI extends SoundtrckrAbstractUI
{
	private Station station;
	private ImageButton playerButton;
	private Label headerLabel;
	private ListBox commentList;
	/**
	 * Taken from UIController in the constructor and shared by loadComments and addComment.
	 */
	SoundtrckrDAO dao;
	/**
	 * String form of the station id, set by setStation and passed to getComments.
	 */
	String stationId;
	/**
	 * Replaced on each load with the fetched array, or set to null when the DAO returns null.
	 */
	Comment[] comments;
	/**
	 * Given to the list as its data model; each slot stays null until its row is built on the UI
	 * thread.
	 */
	protected ListBoxItem[] items;
	Image missingPersonImage;
	Text commentText;
	ImageButton sendButton;
	ImageButton profileButton;
	Label ownerImageLabel;
	Label stationImageLabel;
	/**
	 * Placeholder text; the send handler and the focus listener both compare the box's text
	 * against it.
	 */
	String defaultCommentText = "Enter comments here.";
	/**
	 * Written by the owner-image thread and read by the runnable that thread queues on the UI
	 * thread.
	 */
	ImageData ownerImageData;

	public StationDetailUI(SoundtrckrMidlet midlet) 
	{
		super(midlet);
		this.dao = UIController.getSoundtrckrDAO();
	}

	public void setStation(Station station)
	{
		this.station = station;
		// Concatenating with "" gives a String whatever the id's type, so an id of 42 becomes
		// "42".
		this.stationId = station.getStationId() + "";
	}

	public void doLayout()
	{		
		missingPersonImage= loadImage("missing_person.png");

		// Shown only while the send handler adds a comment and starts the reload.
		tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Adding Comment");

		//Header Label
		headerLabel = new Label(shell, SWT.CENTER);
		headerLabel.setImage(loadImage("Stationdetail-header.png"));
		headerLabel.setBounds(0,0,121,70);

		//Send Button
		sendButton = new ImageButton(shell, "Send-INACTIVE.png", "Send-DEPRESSED.png");
		sendButton.setBounds(120,0,112,70);
		sendButton.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent arg0){}
			public void mouseDown(MouseEvent arg0) { sendButton.setPressed(true);}
			public void mouseUp(MouseEvent arg0) 
			{
				sendButton.setPressed(false);
				// Only the untouched placeholder is skipped, so an empty box is still sent.
				// loadComments returns at once because its fetch runs on its own thread, so the
				// tip is hidden before the new list arrives.
				if (commentText.getText().equals(defaultCommentText)) return;
				tip.setVisible(true);
				addComment(commentText.getText());
				
				loadComments();
				tip.setVisible(false);
			}  

		});


		//Player Station Button
		playerButton = new ImageButton(shell, "Player-Station-button-INACTIVE.png", "Player-Station-button-DEPRESSED.png");		
		playerButton.setBounds(232,0,115,70);
		playerButton.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent arg0){}
			public void mouseDown(MouseEvent arg0) { playerButton.setPressed(true);}
			public void mouseUp(MouseEvent arg0) 
			{
				playerButton.setPressed(false);
				UIController.showPlayer();
				close();
			}  

		});
		addHeaderEnd();

		//Comment List
		commentList = new ListBox(shell, SWT.V_SCROLL | SWT.SINGLE, 34);
		commentList.setBackground(black);
		commentList.setBounds(0,215,360,355);

		//Comment text Box
		commentText = new Text(shell, SWT.LEFT | SWT.SINGLE);
		commentText.setText(defaultCommentText);
		commentText.setBackground(white);
		commentText.setForeground(black);
		commentText.setFont(getFont(6));
		commentText.setBounds(0,590,360,55);
		commentText.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent arg0) 
			{
				// Clearing only when the text equals the placeholder keeps anything the user typed
				// when focus comes back.
				if (commentText.getText() != null && commentText.getText().equals(defaultCommentText)) 

					commentText.setText("");
			}

			public void focusLost(FocusEvent arg0)
			{
			}

		});

		// A failure while building the details or starting the load is printed, and the screen
		// stays up with the widgets made so far.
		try
		{
			createStationDetail();
			loadComments();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void createStationDetail()
	{   
		final StationDetailUI ui = this;
		
		//Station Image
		stationImageLabel = new Label(ui.shell, SWT.CENTER);
		// Image data already on the station is scaled to 105x105 at once; otherwise a placeholder
		// is shown while the image is fetched from its URL.
		if (ui.station.getStationImageData() != null)
		{
			stationImageLabel.setImage(new Image(ui.shell.getDisplay(),
					ui.station.getStationImageData().scaledTo(105,105)));
		}
		else
		{
			stationImageLabel.setImage(ui.loadImage("missing_album_art_lg.png"));

			new Thread()
			{
				public void run() 
				{
					// Fetching and scaling run on the worker thread; only making the Image and
					// setting it on the label go through asyncExec, since SWT widgets must be
					// touched on the display thread.
					final ImageData imageData = ui.getImageData(ui.station.getStationImageURL()).scaledTo(105,105);
					ui.shell.getDisplay().asyncExec(new Runnable()
					{
						public void run() 
						{
							if (imageData == null) return;
							Image image = new Image(ui.shell.getDisplay(), imageData);
							stationImageLabel.setImage(image);
						}
					});
				}
			}.start();

		}
		stationImageLabel.setBounds(22,90,105,105);

		//Check whether ownername is null
		if (station.getOwnerName()==null)
		{
			// Falls back to the current user's name so the owner name label below gets text.
			station.setOwnerName(UIController.getUser().getName());
		}

		//Station Name
		Label stationNameLabel = new Label(shell, SWT.LEFT);
		// SWT rejects null label text, so a missing station name is logged and the label is left
		// blank.
		try
		{
			stationNameLabel.setText(station.getName());
		}
		catch (Exception e)
		{		
			System.out.println(" Station name is Null");
		}
		stationNameLabel.setBackground(black);
		stationNameLabel.setForeground(white);
		stationNameLabel.setFont(getFont(8));
		stationNameLabel.setBounds(160,90,183,25);

		//Station Location
		Label stationLocationLabel = new Label(shell, SWT.LEFT);
		// Without a location the label is made but never styled or given bounds.
		if (station.getOwnerLocation() != null)
		{
			stationLocationLabel.setText(station.getOwnerLocation());
			stationLocationLabel.setBackground(black);
			stationLocationLabel.setForeground(white);
			stationLocationLabel.setFont(getFont(5));
			stationLocationLabel.setBounds(160,116,190,25);
		}
		else
		{
			System.out.println("Owner Location is null");
		}

		//Profile button GREY bar.
		profileButton = new ImageButton(shell, "Profile-button-INACTIVE.png", "Profile-button-DEPRESSED.png");
		profileButton.setBounds(150,157,190,51);
		profileButton.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent arg0){}
			public void mouseDown(MouseEvent arg0) 
			{ 
				profileButton.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			public void mouseUp(MouseEvent arg0) 
			{
				profileButton.setPressed(false);
				// Passes the station's owner and this screen to the person detail view.
				UIController.showPersonDetail(station.getOwner(),getThis());
			}  
		});

		//User Image
		ownerImageLabel = new Label( shell , SWT.CENTER);
		// Three cases: no owner image URL uses the placeholder; a URL with no cached owner image
		// data is fetched on a thread; otherwise the cached data is scaled to 36x36.
		if (station.getOwnerImage() == null)
		{
			//No owner image, use the placeholder.
			ownerImageData = missingPersonImage.getImageData().scaledTo(36,36);
			ownerImageLabel.setImage(missingPersonImage);
		}
		else if (station.getOwner().getImageData() == null)
		{
		//Load it in a thread.
		              new Thread(){
		               public void run(){
		                try{
		                 if(station.getOwnerImage() == null){
		                  ownerImageData = missingPersonImage.getImageData().scaledTo(36,36);
		                 }else{
		                  // Fetches the owner image from its URL and scales it to 36x36 before
		                  // handing it to the UI thread through the field.
		                  ownerImageData = getImageData(station.getOwnerImage()).scaledTo(36,36);
		                    
		                 }
		                 Runnable o = new Runnable(){
		                                                public void run(){
		                                                 // If the fetched data cannot be made into an Image,
		                                                 // the placeholder scaled to 36x36 is shown instead.
		                                                 try{
		                                                  Image image = new Image(shell.getDisplay(), ownerImageData );
		                     ownerImageLabel.setImage(image);
		                    }catch(Exception e){
		                     Image image = new Image(shell.getDisplay(), missingPersonImage.getImageData().scaledTo(36,36));
		                     ownerImageLabel.setImage(image);
		                    }
		                                                   }
		                     };
		                 
		                     UIController.executeInUIThread(o);
		                 
		                }catch(Exception e){
		                 e.printStackTrace();
		                }
		               }
		              }.start();
		         }
		         else
		         {
		          ownerImageLabel.setImage(new Image(shell.getDisplay(), station.getOwner().getImageData().scaledTo(36,36)));
		        	 
		         }
		   
		    
		ownerImageLabel.setBounds(160,165,36,36);
		 
		// Created by Label
		Color grey1 = new Color(shell.getDisplay(),0x33,0x3d,0x47);
		Label ownerLabel = new Label(shell, SWT.LEFT);
		ownerLabel.setText("Created by:");
		ownerLabel.setBackground(grey1);
		ownerLabel.setForeground(white);
		ownerLabel.setFont(getFont(4));

		//Owner Name Label
		Label ownerNameLabel = new Label(shell, SWT.LEFT);
		ownerNameLabel.setText(station.getOwnerName());
		ownerNameLabel.setBackground(grey1);
		ownerNameLabel.setForeground(white);
		ownerNameLabel.setFont(getFont(4));
		ownerNameLabel.setBounds(200,160,120,30);

	}

	/**
	 * Uses three levels of threads: one fetches the comments, one per comment queues row building
	 * on the UI thread, and one per row fetches that commenter's image.
	 */
	private void loadComments()
	{
		final StationDetailUI ui = this;

		new Thread()
		{
			public void run() 
			{
				// A null result clears the comments field and stops, leaving the list as it was.
				Vector comments = ui.dao.getComments("station", ui.stationId);
				Comment c[] = null;
				if (comments == null)
				{
					c = null;
				}
				else 
				{
					c = new Comment[comments.size()];
					// copyInto fills the typed array from the Vector, keeping its order.
					comments.copyInto(c);
				}

				ui.comments = c;	
				if (c == null) return;
				// A fresh items array is made on each load, and each slot is filled later on the
				// UI thread. The rows fill this load's arrays, not the fields, which a later load
				// replaces while these rows are still pending.
				final Comment[] rowComments = c;
				final ListBoxItem[] rowItems = new ListBoxItem[c.length];
				ui.items = rowItems;

				// Each comment's thread only queues a UI runnable, so rows can be built in any
				// order, but each goes to its own index.
				for (int i = 0; i < c.length; i++)
				{
					final int index = i;
					try 
					{
						Thread t = new Thread()
						{
							public void run() 
							{
								UIController.executeInUIThread(new Runnable()
								{
									public void run() 
									{
										try
										{
											ListBoxItem boxItem = new ListBoxItem();
											boxItem.setHeadingIcons(new Image[] {missingPersonImage});
											// Heading shows the comment body, detail shows the
											// time elapsed since its creation; if the timestamp
											// cannot be converted the row is still added without
											// detail text.
											boxItem.setHeadingText(rowComments[index].getComment());
											try {
												boxItem.setDetailText(StringUtil.getElapsedTimeInHours(
														rowComments[index].getCreatedTs()));
											} catch (Exception e) {
												
												e.printStackTrace();
											}
											rowItems[index] = boxItem;
											Thread t = new Thread()
											{
												public void run() 
												{
													// Returning here leaves the placeholder icon set
													// when the row was built.
													if (rowComments[index] == null) return;
													if (rowComments[index].getOwnerImageURL() == null) return;

													final ImageData imageData = ui.getImageData(rowComments[index].getOwnerImageURL());
													UIController.executeInUIThread(new Runnable()
													{
														public void run() 
														{
															// Built on the UI thread from data fetched on the
															// icon thread.
															Image image = new Image(shell.getDisplay(), imageData);													
															Image[] images = { image };
															rowItems[index].setHeadingIcons(images);
															// The list is given ui.items again so it redraws
															// with the new icon.
															ui.commentList.setDataModel(ui.items);
															
														}
													});
												}
											};              
											t.start();	
											// Setting the whole array after each row lets the list
											// grow as rows arrive; slots not yet built are still
											// null.
											ui.commentList.setDataModel(ui.items);
										}
										catch (Exception e) { }
									}
								});

							}
						};              
						t.start();		
					} catch (Exception e) { e.printStackTrace(); }
				}


			}
		}.start();




	}


	/**
	 * Builds a comment of type "station" for this station's id, carrying the station owner's image
	 * URL, and sends it through the DAO on the calling thread, which from the send button is the
	 * UI thread.
	 */
	protected final void addComment(String comment)
	{
		Comment c = new Comment();
		c.setComment(comment);
		c.setOwnerImageURL(station.getOwnerImage());
		c.setType("station");
		c.setObject_id(station.getStationId());
		dao.addComment(c);
	}

}
