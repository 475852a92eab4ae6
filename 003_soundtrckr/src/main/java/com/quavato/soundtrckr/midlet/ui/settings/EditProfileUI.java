/*
 * Builds the profile editing screen and sends its changes to the server. doLayout lays out a
 * header with save and settings buttons, an optional photo area and five input rows filled from
 * the current user. Save checks that the two password fields match, then updateAccount writes the
 * fields back into that user and passes it to the DAO. The photo area shows a picture supplied
 * through setUpload, or a placeholder that a background thread replaces with the owner's image.
 * The upload button either opens CameraUI or reads a chosen file through readFile, which scales
 * the picture for display and uploads the raw bytes. setUpload must be called before doLayout for
 * its picture to be shown and uploaded.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ConfirmBox;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EditProfileUI extends SoundtrckrAbstractUI {
	
	ImageButton update;
	ImageButton settings;
	ImageButton uploadPhoto;
	
	Text firstName;
	Text lastName;
	TextExtension password;
	TextExtension verifyPassword;
	Text email;
	User user;
	Label profilePic;
	
	boolean usePhotoLayout = true;
	/**
	 * Top of the first input row. createPhotoLayout moves it to 300 and createInputLayout adds 62
	 * per row, so the rows sit at 300, 362, 424, 486 and 548, or at 100, 162, 224, 286 and 348
	 * without the photo area.
	 */
	int ypos = 100;
	
	/**
	 * Set together by setUpload and read by createPhotoLayout, which clears useUpload after
	 * sending the pending picture.
	 */
	boolean useUpload = false;
	String newUploadPath;
	Image profileImage;
	boolean noImage = false;
	
	public EditProfileUI(SoundtrckrMidlet midlet) {
		super(midlet);
		// The same User object supplies the initial field values and receives the edited values in
		// updateAccount.
		user = UIController.getUser();
	}

	public void doLayout() {
		Label headerLabel = new Label(shell,SWT.CENTER);
    	
    	headerLabel.setImage(getImage("Edit-profile-header.png"));
    	
    	headerLabel.setBounds(0, 0, 143, 70);
    	
		update = new ImageButton(shell,"Save-profile-INACTIVE.png","Save-profile-DEPRESSED.png");
    	update.setBounds(142, 0, 93, 70);
    	update.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent me) {
				
			}

			@Override
			public void mouseDown(MouseEvent me) {
				update.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			@Override
			public void mouseUp(MouseEvent me) {
				update.setPressed(false);
				
				String pass = password.getText();
				String ver = verifyPassword.getText();
				
				// The account is sent only when both password fields match. The TaskTip is shown
				// and hidden around a synchronous call inside the same handler.
				if (pass.equals(ver)) {
					TaskTip ttp = new TaskTip(shell, SWT.INDETERMINATE);
					ttp.setText("Updating Account");
					ttp.setVisible(true);
					updateAccount();
					ttp.setVisible(false);
				}
				else {
					TimedMessageBox tbox = new TimedMessageBox(shell,SWT.ICON_WARNING);
					tbox.setText("Passwords do not match");
					tbox.open();
				}
			}
    	});

		settings = new ImageButton(shell,"Settings-profile-INACTIVE.png","Settings-profile-DEPRESSED.png");
    	settings.setBounds(235, 0, 112, 70);
    	settings.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent me) {
				
			}

			@Override
			public void mouseDown(MouseEvent me) {
				settings.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			@Override
			public void mouseUp(MouseEvent me) {
				settings.setPressed(false);
				// Passing last lets the settings screen return to whatever screen came before this
				// one, not to this screen.
				UIController.showSettings(last);
				close();
			}
    	});

		
		createHeaderEnd();
		
		// Must run before createInputLayout, because it sets ypos and so decides where the input
		// rows start.
		if (usePhotoLayout) {
			createPhotoLayout();
		}
		
		// Dummy field that takes the initial focus
		Text fakeFocus = new Text(shell,SWT.SINGLE);
		fakeFocus.setFocus();
		
		createInputLayout();
	}
	
	public void createPhotoLayout() {
		// Pushes the input rows below the 153-pixel picture and the upload button.
		ypos = 300;
		Image profileImg = null;

				// PROFILE PICTURE LABEL
				if (profileImage == null) {
					profileImg = getImage("missing_person.png");
				} else {
					profileImg = profileImage;
				}
				
				// Both the supplied picture and the placeholder are scaled to 153x153 and stored
				// on the user before they are displayed.
				ImageData id = profileImg.getImageData().scaledTo(153, 153);
				user.setImageData(id);
				profileImg = new Image(shell.getDisplay(),id);
				
				profilePic = new Label(shell, SWT.CENTER);
				profilePic.setImage(profileImg);
				profilePic.setBounds(10, 100, 153, 153);
				
				// The owner's image is fetched only when setUpload supplied no picture, so a
				// picture that was just taken is not overwritten.
				if (profileImage == null) {
					// load the owner's picture in the background
					new Thread(){
						public void run() {
							try {
								// Without an owner URL the thread ends and the placeholder stays
								// on screen.
								if (user.getOwnerImageURL() == null) {
									return;
								}
								String path;
								if (useUpload) {
									path = newUploadPath;
								} else {
									path = user.getOwnerImageURL();
								}
								// A null result means nothing could be loaded, and the current
								// picture stays.
								final ImageData id = getImageData(path,153,153);
								
								if (id == null) return;
								
								// The Image and Label can only be touched on the UI thread, so the
								// update is posted there instead of being done in this worker
								// thread.
								UIController.executeInUIThread(new Runnable() {
									
									@Override
									public void run() {
										try {
											Image tempImg = new Image(shell.getDisplay(),id);
											profilePic.setImage(tempImg);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

		
		uploadPhoto = new ImageButton(shell,"Upload-pic-INACTIVE.png", "Upload-pic-DEPRESSED.png");
    	uploadPhoto.setBounds(168, 140, 165, 48);

    	uploadPhoto.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent me) {
			}

			@Override
			public void mouseDown(MouseEvent me) {
				uploadPhoto.setPressed(true);			
			}

			@Override
			public void mouseUp(MouseEvent me) {
				uploadPhoto.setPressed(false);				
				
				// Confirming picks the first choice, "New", which opens the camera. Any other
				// answer opens the file dialog.
				ConfirmBox cBox = new ConfirmBox(shell, SWT.NONE, "New","Existing");
				cBox.setMessage("Do you want to take a new photo or use an existing photo?");
				cBox.setText("Change Photo");
				cBox.open();
				
				if (cBox.isConfirmed()) {
					// This screen is closed and a CameraUI is created with this screen as its
					// last. CameraUI's "Use" button checks that last is an EditProfileUI before
					// returning with the new picture through showEditProfileWithUpload.
					UIController.showBlackScreen(null);
					close();
					CameraUI camera = new CameraUI(UIController.getMidlet());
					camera.setLast(getThis());
					camera.initialize();
					
				} else {
					// uploads pic
					FileDialog fd = new FileDialog(shell, SWT.OPEN);
					// Starts in the same folder where CameraUI saves its snapshots.
					fd.setFilterPath("E:/Images/Camera/");
					String[] filterExt = { "*.jpg", "*.png", "*.gif" };
					fd.setFilterExtensions(filterExt);
					String chosen = fd.open();
					// open() returns null when the dialog is cancelled, so nothing is read or
					// uploaded.
					if (chosen == null) return; // cancelled
					TaskTip tip = new TaskTip(shell,SWT.INDETERMINATE);
					tip.setText("Uploading Picture");
					tip.setVisible(true);
					try {
						// open() gave the chosen file's path, which readFile makes a local file URL.
						Image loadImage = readFile(chosen,false);
						// readFile returns null when the file is too large, missing or unreadable,
						// and then the current picture is kept.
						if (profilePic != null && loadImage != null) {
							profilePic.setImage(loadImage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					tip.setVisible(false);
				}
			}
    	});
    	
    	// Sends a picture queued by setUpload once. Clearing the flag afterwards stops a later
    	// call from sending it again.
    	if (useUpload) {
    		uploadNewImage(newUploadPath);
    	}
    	
    	useUpload = false;
	}

	/**
	 * Each row has a label at x 10 that is 110 wide and a text field at x 140 that is 205 wide,
	 * both 55 high. Rows are 62 apart, starting from the current ypos.
	 */
	public void createInputLayout() {
		int x = 10;
		int x2 = 140;
		

		// FIRST NAME LABEL AND TEXT
		int sep = 62;
		int fontDex = 7;
		int labelWith = 110;
		int labelHeight = 55;
		int textWidth = 205;
		
		Label firstNameLabel = new Label(shell, SWT.LEFT);
		firstNameLabel.setText("First Name:");
		firstNameLabel.setFont(getFont(fontDex));
		firstNameLabel.setBackground(black);
		firstNameLabel.setForeground(white);
		firstNameLabel.setBounds(x, ypos, labelWith, labelHeight);

		firstName = new Text(shell, SWT.SINGLE);
		firstName.setFont(getFont(fontDex));
		// Fields start with the user's stored values, so saving without edits sends those values
		// back unchanged.
		firstName.setText(user.getFirstName());
		firstName.setBackground(white);
		firstName.setForeground(black);
		firstName.setBounds(x2, ypos, textWidth, labelHeight);
		firstName.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
			}
			
			@Override
			public void focusGained(FocusEvent event) {
				
			}
		});
		
		// LAST NAME LABEL AND TEXT
		ypos += sep;
		Label lastNameLabel = new Label(shell, SWT.LEFT);
		lastNameLabel.setText("Last Name:");
		lastNameLabel.setFont(getFont(fontDex));
		lastNameLabel.setBackground(black);
		lastNameLabel.setForeground(white);
		lastNameLabel.setBounds(x, ypos, labelWith, labelHeight);

		lastName = new Text(shell, SWT.SINGLE);
		lastName.setFont(getFont(fontDex));
		lastName.setText(user.getLastName());
		lastName.setBackground(white);
		lastName.setForeground(black);
		lastName.setBounds(x2, ypos, textWidth, labelHeight);
		lastName.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
			}
			
			@Override
			public void focusGained(FocusEvent event) {
				
			}
		});

		
		// EMAIL LABEL AND TEXT
		ypos += sep;
		Label emailLabel = new Label(shell, SWT.LEFT);
		emailLabel.setText("Email:");
		emailLabel.setFont(getFont(fontDex));
		emailLabel.setBackground(black);
		emailLabel.setForeground(white);
		emailLabel.setBounds(x, ypos, labelWith, labelHeight);

		email = new Text(shell, SWT.SINGLE);
		email.setFont(getFont(fontDex));
		email.setBackground(white);
		email.setForeground(black);
		email.setText(user.getEmail());
		email.setBounds(x2, ypos, textWidth, labelHeight);
		email.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
			}
			
			@Override
			public void focusGained(FocusEvent event) {
				
			}
		});

		// PASSWORD LABEL AND TEXT
		ypos += sep;
		Label passwordLabel = new Label(shell, SWT.LEFT);
		passwordLabel.setText("Password:");
		passwordLabel.setFont(getFont(fontDex));
		passwordLabel.setBackground(black);
		passwordLabel.setForeground(white);
		passwordLabel.setBounds(x, ypos, labelWith, labelHeight);

		password = new TextExtension(shell, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
		password.setInitialInputMode(2, "UCB_BASIC_LATIN");
		password.setFont(getFont(fontDex));
		password.setText(user.getPassword());
		password.setBackground(white);
		password.setForeground(black);
		password.setBounds(x2, ypos, textWidth, labelHeight);
		password.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
			}
			
			@Override
			public void focusGained(FocusEvent event) {
				
			}
		});

		
		// VERIFY PASSWORD LABEL AND TEXT
		ypos += sep;
		Label verifyPasswordLabel = new Label(shell, SWT.LEFT | SWT.WRAP);
		verifyPasswordLabel.setText("Verify Password:");
		verifyPasswordLabel.setFont(getFont(fontDex));
		verifyPasswordLabel.setBackground(black);
		verifyPasswordLabel.setForeground(white);
		verifyPasswordLabel.setBounds(x, ypos, labelWith, labelHeight);

		verifyPassword = new TextExtension(shell, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
		verifyPassword.setInitialInputMode(2, "UCB_BASIC_LATIN");
		verifyPassword.setFont(getFont(fontDex));
		verifyPassword.setBackground(white);
		verifyPassword.setForeground(black);
		// Filled with the same stored password, so the match check in the save handler passes when
		// neither field is edited.
		verifyPassword.setText(user.getPassword());
		verifyPassword.setBounds(x2, ypos, textWidth, labelHeight);
		verifyPassword.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
			}
			
			@Override
			public void focusGained(FocusEvent event) {
				
			}
		});

		
	}
	
	/**
	 * The shared user object is changed in place before the DAO call, so it holds the new values
	 * whatever the server does with them.
	 */
	protected void updateAccount() {
		SoundtrckrDAO dao = UIController.getSoundtrckrDAO();
		user.setEmail(email.getText());
		user.setPassword(password.getText());
		user.setFirstName(firstName.getText());
		user.setLastName(lastName.getText());
		dao.updateAccount(user);
	}

	public void uploadPhoto(byte[] photoData,String photoPath) {
		// The DAO takes the path first and the data second, the opposite of this method's
		// parameter order.
		UIController.getSoundtrckrDAO().uploadProfilePicture(photoPath,photoData);
	}

	public Image readFile(String path, boolean fullPath) { 
		String pathy = "";
		if (fullPath) pathy = path;
		else pathy = "file://localhost/" + path;
        try {
        	Image image = null;
			FileConnection fcon = (FileConnection) Connector.open(pathy, Connector.READ);
            
            if (fcon.exists()){
                int size = (int)fcon.fileSize();
                
                // Files larger than 250000 bytes are refused with a warning before any bytes are
                // read, and the caller gets null.
                if (size > 250000) {
                	TimedMessageBox tbox = new TimedMessageBox(shell,SWT.ICON_WARNING);
					tbox.setText("File Too Large");
					tbox.setMessage("The picture that you have selected is too large. Please select a picture less than 100k");
					tbox.open();
					return null;
                }
                InputStream is = fcon.openInputStream();
                byte[] b = new byte[size];
                // read() may return fewer bytes than size, so the buffer is read to its end.
                new DataInputStream(is).readFully(b);

                ImageLoader loader = new ImageLoader();
                ImageData[] imageData = loader.load(new ByteArrayInputStream(b));
                // Only the first frame is kept, scaled to 130x130 for display. The unscaled file
                // bytes in b are what gets uploaded.
                ImageData id = imageData[0].scaledTo(130, 130);
                System.out.println("Image Bytes " + id.data.length);
                image = new Image(shell.getDisplay(), id);
                // Each successful read also uploads the file under the name "Pic", so callers that
                // only want the upload can ignore the returned image.
                uploadPhoto(b,"Pic");
            } else{
            	System.out.println("File doesn't exist!");
            }
            // Stays null when the file does not exist, so the caller sees the same result as after
            // an error.
            return image;
        } catch (IOException ex) {
            System.out.println("IOException: "+ ex.getMessage());
        } catch (IllegalArgumentException ex){
        	System.out.println("IllegalArgumentException: "+ ex.getMessage());
        }
        return null;
    }
	
	public void uploadNewImage(String path) {
		System.out.println("In upload new image");

		TaskTip tip = new TaskTip(shell,SWT.INDETERMINATE);
		tip.setText("Uploading Picture");
		System.out.println("Path for upload is " + path);
		tip.setVisible(true);
		try {
			// The path is used as a full URL unchanged, and the returned image is dropped. Only
			// the upload inside readFile matters here.
			readFile(path,true);				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tip.setVisible(false);
	}

	/**
	 * Queues a picture for the next createPhotoLayout. img replaces the placeholder and also stops
	 * the background fetch of the owner's image.
	 */
	public void setUpload(String path, Image img) {
		useUpload = true;
		newUploadPath = path;
		profileImage = img;
	}
}
