/*
 * Detail screen for one station, showing album art, owner name, location and picture, a comment
 * list and a comment input. setStation must be called before doLayout, because the layout reads
 * the station and getComments uses stationId. Images and comment rows are filled in later by
 * background loaders that read and write this screen's package-private fields: station, comments,
 * model, list, missing_person and imgdata. Sending a comment posts it through the DAO and then
 * reloads the whole list.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Comment;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StationDetailUI extends SoundtrckrAbstractUI {
	
	Station station;
	private ImageButton player;
	private Label header;
	ListBox list;
	private Composite listComposite;
	SoundtrckrDAO dao;
	String stationId;
	/**
	 * Indexed in step with model. CommentItemUpdate builds model[i] from comments[i].
	 */
	Comment[] comments;
	protected ListBoxItem[] model;
	Image missing_person;
	Text input;
	ImageButton send;
	ImageButton personDetail;
	Label ownerImage;
	Label albumArt;
	/**
	 * Placeholder text. Gaining focus clears it, and the send button refuses to post it.
	 */
	String defaultText = "Enter comments here.";
	/**
	 * Scaled owner picture written by OwnerImageLoader off the UI thread and read back on the UI
	 * thread.
	 */
	ImageData imgdata;
		
	public StationDetailUI(SoundtrckrMidlet midlet) {
		super(midlet);
		dao = UIController.getSoundtrckrDAO();
	}
	
	/**
	 * The id is turned into a String by concatenation, so a numeric id such as 42 becomes "42". A
	 * null station throws here.
	 */
	public void setStation(Station station){
		this.station = station;
		stationId = station.getStationId() + "";
	}
	
	public void doLayout(){		
		
		// Loaded first because the owner picture fallback and every comment row use it as a
		// placeholder.
		missing_person = this.getImage("missing_person.png");
		
		//create task tip
		tip = new TaskTip(shell, SWT.ICON_INFORMATION);
		tip.setText("Adding Comment");
		
		header = new Label(shell, SWT.CENTER);
		header.setImage(this.getImage("Stationdetail-header.png"));
		header.setBounds(0,0,121,70);
		
		send = new ImageButton(shell, "Send-INACTIVE.png", "Send-DEPRESSED.png");
		send.setBounds(120,0,112,70);
		send.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {				
			}

			public void mouseDown(MouseEvent e) {
				send.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				send.setPressed(false);
				if(input.getText().equals(defaultText)){
					return;
				}
				
				// addComment runs on the UI thread inside this handler. createList only starts a
				// loader thread, so the tip hides before the refreshed list arrives.
				tip.setVisible(true);
				addComment(input.getText());
				createList();
				tip.setVisible(false);
			}			
		});
		
		player = new ImageButton(shell, "Player-Station-button-INACTIVE.png", "Player-Station-button-DEPRESSED.png");
		player.setBounds(232,0,115,70);								
		player.addMouseListener(new MouseListener(){
	
			public void mouseDoubleClick(MouseEvent e) {				
			}
	
			public void mouseDown(MouseEvent e) {
				player.setPressed(true);
			}
	
			public void mouseUp(MouseEvent e) {
				player.setPressed(false);
				// Shows the player first, then closes this screen.
				UIController.showPlayer();
				close();				
			}			
		});
		
		createHeaderEnd();
		
		list = new ListBox(shell, SWT.V_SCROLL | SWT.SINGLE, 34);
		list.setBackground(black);
		list.setBounds(0,215,360,355);
					
		input = new Text(shell, SWT.SINGLE | SWT.LEFT);		
		input.setText(defaultText);
		input.setBackground(white);
		input.setForeground(black);
		input.setFont(getFont(6));
		input.setBounds(0,590,360,55);		
		input.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0) {
				// clear the placeholder text only
				if(input.getText() != null && input.getText().equals(defaultText)){
					input.setText("");
				}
			}

			public void focusLost(FocusEvent arg0) {				
			}			
		});
		
		// A failure in either step is only printed, leaving the header, buttons and input already
		// built.
		try{
			createStationDetail();
			
			createList();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void createStationDetail() {
		
		createAlbumArtwork();		
	//	createStation info
		
		if(station.getOwnerName() == null){
			// Falls back to the current user's name so the owner name label below gets text.
			station.setOwnerName(UIController.getUser().getName());		
		}
		
		Label stationNameLabel = new Label(shell, SWT.LEFT);
		try{
			// SWT rejects a null label text, so a station without a name leaves this label empty.
			stationNameLabel.setText(station.getName());
		}catch(Exception e){
			System.out.println(" Station name is Null");
		}
		stationNameLabel.setBackground(black);
		stationNameLabel.setForeground(white);		
		stationNameLabel.setFont(this.getFont(8));
		stationNameLabel.setBounds(160,90,183,25);		
		
		Label ownerLocationLabel = new Label(shell, SWT.LEFT);
		if(station.getOwnerLocation()!=null){
			ownerLocationLabel.setText(station.getOwnerLocation());
			ownerLocationLabel.setBackground(black);
			ownerLocationLabel.setForeground(white);
			ownerLocationLabel.setFont(this.getFont(5));
			ownerLocationLabel.setBounds(160,116,190,25);					
		}else{
			System.out.println("Owner Location is null");
		}
		
		personDetail = new ImageButton(shell, "Profile-button-INACTIVE.png", "Profile-button-DEPRESSED.png");
		personDetail.setBounds(150,157,190,51);
		personDetail.addMouseListener(new MouseListener(){
	
			public void mouseDoubleClick(MouseEvent e) {				
			}
	
			public void mouseDown(MouseEvent e) {
				personDetail.setPressed(true);
				System.out.println("Pressed Stations in MyStation");											
			}
	
			public void mouseUp(MouseEvent e) {
				personDetail.setPressed(false);
				UIController.showPersonDetail(station.getOwner(), getThis());			
			}	
		});
		
		ownerImage = new Label(shell, SWT.CENTER);
						
		// There are three cases. With no owner image URL, the placeholder is used. With a URL
		// whose data is not loaded yet, OwnerImageLoader fetches it. With data already cached on
		// the owner, it is scaled directly.
		if(station.getOwnerImage() == null){
			imgdata = missing_person.getImageData().scaledTo(36, 36);
			ownerImage.setImage( missing_person );
			
		}else if(station.getOwner().getImageData() == null){
			this.getPersonImage();
		}else{			
			ownerImage.setImage(new Image(shell.getDisplay(), station.getOwner().getImageData().scaledTo(36, 36) ));
		}
		ownerImage.setBounds(160,165,36,36);
		
		Color labelBackground = new Color(shell.getDisplay(), 51, 61, 71);
		Label createdByLabel = new Label(shell, SWT.LEFT);
		createdByLabel.setText("Created by:");
		createdByLabel.setBackground(labelBackground);
		createdByLabel.setForeground(white);
		createdByLabel.setFont(this.getFont(4));
						
		Label ownerNameLabel = new Label(shell, SWT.LEFT);
		ownerNameLabel.setText(station.getOwnerName());
		ownerNameLabel.setBackground(labelBackground);
		ownerNameLabel.setForeground(white);
		ownerNameLabel.setFont(this.getFont(4));
		ownerNameLabel.setBounds(200,160,120,30);				
	}
	
	protected void createAlbumArtwork() {
		// create station image
		albumArt = new Label(shell, SWT.CENTER);
		// Cached station art is scaled to the 105 by 105 label. Otherwise a placeholder is shown
		// and AlbumArtLoader is started to fetch the art.
		if(station.getStationImageData() != null){
			albumArt.setImage(new Image(shell.getDisplay(), station.getStationImageData().scaledTo(105, 105)));
		}else{
			albumArt.setImage(this.getImage("missing_album_art_lg.png"));
			new AlbumArtLoader(this).start();
		}
		
		albumArt.setBounds(22,90,105,105);
	
	}

	private void createList() {
		new CommentListLoader(this).start();
	}
			
	/**
	 * Returns null when the DAO returns null. Otherwise it copies the Vector into an array of the
	 * same size, so an empty result gives an empty array.
	 */
	protected Comment[] getComments(){
		Vector comments = dao.getComments("station", stationId);
		if(comments == null){
			return null;
		}
		
		Comment[] comments1 = new Comment[comments.size()];
		if(comments1 == null){
			return null;
		}
		
		comments.copyInto(comments1);
		
		return comments1;
	}
	
	/**
	 * Starts one thread per row, so a list of 20 comments starts 20 loaders.
	 */
	protected void getProfilePic(int index){
		new ProfilePicLoader(this, index).start();
	}
			
	/**
	 * Tags the comment with type "station" and this station's id, the same pair that getComments
	 * queries. That is why the comment appears after the reload. The image URL copied in is the
	 * station owner's.
	 */
	protected void addComment(String str){
		Comment comment = new Comment();
		comment.setComment(str);
		comment.setOwnerImageURL(station.getOwnerImage());
		comment.setType("station");
		comment.setObject_id(station.getStationId());
		
		dao.addComment(comment);		
	}		
	
	private void getPersonImage(){
		new OwnerImageLoader(this).start();
	}
	
}
