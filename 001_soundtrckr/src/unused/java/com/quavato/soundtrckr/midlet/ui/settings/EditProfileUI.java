/*
 * Builds a profile-editing screen with a header (save and settings buttons), an optional photo
 * area, and five labelled input fields bound to the current User. Each field copies its text into
 * the User when it loses focus. The save button copies all fields again and sends the User to the
 * DAO, but only if the two password fields match. The photo area shows a placeholder or a pending
 * image at once, then a background thread may swap in the stored photo through the UI thread. A
 * new photo comes from the camera screen or from a file dialog; a path and image given to
 * setUpload before layout are shown and uploaded during layout.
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
	
	/**
	 * Buttons are kept in fields so their anonymous listeners can toggle the pressed image on
	 * mouse down and up.
	 */
	ImageButton saveButton;
	ImageButton settingsButton;
	ImageButton uploadButton;
	
	Text firstNameText;
	Text lastNameText;
	/**
	 * The password fields are TextExtension rather than Text so they can set an initial input
	 * mode.
	 */
	TextExtension passwordText;
	TextExtension verifyPasswordText;
	Text emailText;
	
	/**
	 * Taken from UIController.getUser() in the constructor; every focus-lost listener and the save
	 * button write into this object, and createPhotoLayout stores the scaled photo in it.
	 */
	User user;
	
	/**
	 * Assigned only in createPhotoLayout, so it stays null when the photo area is not built; the
	 * file-dialog path checks for that.
	 */
	Label photoLabel;
	
	/**
	 * When false, doLayout skips the photo area and inputY keeps its initial 100, so the input
	 * rows start directly under the header.
	 */
	private boolean showPhotoLayout = true;
	
	public EditProfileUI(SoundtrckrMidlet midlet) {
		super(midlet);
		user = UIController.getUser();
	}

	/**
	 * The order matters: createPhotoLayout sets inputY to 300, so it must run before
	 * createInputLayout or the fields would overlap the photo.
	 */
	public void doLayout() {
		
		Label header = new Label(shell, SWT.CENTER);
		header.setImage(loadImage("Edit-profile-header.png"));
		header.setBounds(0,0,143,70);
		
		saveButton = new ImageButton(shell,"Save-profile-INACTIVE.png","Save-profile-DEPRESSED.png");
		saveButton.setBounds(142,0,93,70);
		saveButton.addMouseListener(new MouseListener(){
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				saveButton.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			@Override
			public void mouseUp(MouseEvent arg0) {

				saveButton.setPressed(false);
				// On a match, all five fields are copied into the user, not just the last focused
				// one, because a field that never lost focus has not yet updated the user.
				if (passwordText.getText().equals(verifyPasswordText.getText())) {
					final TaskTip tip = new TaskTip(shell, SWT.INDETERMINATE);
					tip.setText("Updating Account");
					tip.setVisible(true);
					SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
					user.setEmail(emailText.getText());
					user.setPassword(passwordText.getText());
					user.setFirstName(firstNameText.getText());
					user.setLastName(lastNameText.getText());
					// The call runs on the UI thread, so the "Updating Account" tip stays up until
					// updateAccount returns.
					soundtrckrDAO.updateAccount(user);
					tip.setVisible(false);
				} else {
					TimedMessageBox messageBox = new TimedMessageBox(shell, SWT.ICON_WARNING);
					messageBox.setText("Passwords do not match");
					messageBox.open();
				}
			}
			
		});
		
		settingsButton = new ImageButton(shell,"Settings-profile-INACTIVE.png","Settings-profile-DEPRESSED.png");
		settingsButton.setBounds(235,0,112,70);
		settingsButton.addMouseListener(new MouseListener(){
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				settingsButton.setPressed(true);
				System.out.println("Pressed Stations in MyStation");
			}

			@Override
			public void mouseUp(MouseEvent arg0) {

				settingsButton.setPressed(false);
				// lastUI is passed on so the settings screen knows which screen preceded this one;
				// this screen then closes itself.
				UIController.showSettings(lastUI);
				close();
			}
			
		});
		
		addHeaderEnd();
		
		if (showPhotoLayout) {
			createPhotoLayout();
		}
		
		// The Text gets no bounds, so it takes the initial focus without showing, and no profile
		// field starts focused.
		Text fakeFocus = new Text(shell, SWT.SINGLE);
		fakeFocus.setFocus();
		
		createInputLayout();
	}
	
	public void createPhotoLayout() {
		// The photo is drawn at y=100 with height 153, ending at 253, so the input rows start
		// lower, at 300.
		inputY = 300;
		Image imageToScale;
		
		if (pendingImage == null) {
			imageToScale = loadImage("missing_person.png");
		} else {
			imageToScale = pendingImage;
		}
		
		ImageData original = imageToScale.getImageData();
		ImageData scaled = original.scaledTo(153,153);
		
		// The user gets the scaled 153x153 data even when it is the placeholder picture.
		user.setImageData(scaled);
		Image newImage = new Image(shell.getDisplay(), scaled);

		photoLabel = new Label(shell, SWT.CENTER);
		photoLabel.setImage(newImage);
		photoLabel.setBounds(10,100,153,153);
		
		// The stored photo is fetched only when no pending image was given through setUpload, so a
		// fresh camera or file image is never replaced by the old one.
		if (pendingImage == null) {
			//READ IN EXISTING PHOTO
			final Thread t = new Thread() {
				public void run() {
					try {
						
						if (user.getOwnerImageURL() == null) {
							return;
						}	
						String uploadPath = null;
						
				        if (hasPendingUpload) {
				        	uploadPath = pendingUploadPath;
				        } else {
				        	uploadPath = user.getOwnerImageURL();
				        }
				        
				        // Any early return leaves the placeholder on the label, as when the user
				        // has no image URL or no data comes back.
				        final ImageData imageData = getImageData(uploadPath, 153, 153);
				        if (imageData == null) {
				        	return;
				        }
			            final Runnable uiUpdate = new Runnable() {
							public void run() {
								try {
									Image bufferedImage = new Image(shell.getDisplay(), imageData);
									photoLabel.setImage(bufferedImage);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
			            };
						
				        // Widgets may only be changed on the UI thread, so the Image is created
				        // and set inside a Runnable handed to the controller.
				        UIController.executeInUIThread(uiUpdate);
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			};
			t.start();
		}
		
		//upload button
		uploadButton = new ImageButton(shell,"Upload-pic-INACTIVE.png","Upload-pic-DEPRESSED.png");
		uploadButton.setBounds(168,140,165,48);
		uploadButton.addMouseListener(new MouseListener(){
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
				uploadButton.setPressed(true);
			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				uploadButton.setPressed(false);
				// "New" confirms the box and opens the camera; "Existing" falls through to the
				// file dialog.
				ConfirmBox box = new ConfirmBox(shell, 0, "New","Existing");
				box.setMessage("Do you want to take a new photo or use an existing photo?");
				box.setText("Change Photo");
				box.open();
				if (box.isConfirmed()) {
		            // This screen closes before the camera starts, and the camera is given this
		            // screen through setLast so it can come back to it.
		            UIController.showBlackScreen(null);
            		close();
            		CameraUI camera = new CameraUI(UIController.getMidlet());
            		camera.setLast(getThis());
            		camera.initialize();
				} else {
					
					FileDialog dialog = new FileDialog (shell,  SWT.OPEN);
					dialog.setFilterPath("E:/Images/Camera/");
					String[] filterExt = {"*.jpg","*.png","*.gif"};
				    dialog.setFilterExtensions(filterExt);
					String picked = dialog.open();
					
					final TaskTip tip = new TaskTip(shell, SWT.INDETERMINATE);
					tip.setText("Uploading Picture");
					tip.setVisible(true);
					try {
						// The dialog gives the full path of the picked file, in whatever folder the
						// user went to.
						Image newImage = readFile(picked, false);
						if (photoLabel != null) {
							if (newImage != null) {
								photoLabel.setImage(newImage);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				    tip.setVisible(false);
				}
			}
			
		});
		
		// A pending path from setUpload is uploaded once, then the flag is cleared so a later
		// layout does not upload it again.
		if (hasPendingUpload) {
			uploadNewImage(pendingUploadPath);
		}
		hasPendingUpload = false;
	}
	
	/**
	 * Y position of the next input row; each row adds 62 (55 high plus a 7 pixel gap). From 300
	 * the rows sit at 300, 362, 424, 486 and 548.
	 */
	private int inputY = 100;
	boolean hasPendingUpload = false;
	String pendingUploadPath;
	/**
	 * Each field is prefilled from the user, and its focus-lost listener writes the edited text
	 * straight back.
	 */
	public void createInputLayout() {
		Label firstNameLabel = new Label(shell, SWT.LEFT);
		firstNameLabel.setText("First Name:");
		firstNameLabel.setFont(getFont(7));
		firstNameLabel.setBackground(black);
		firstNameLabel.setForeground(white);
		firstNameLabel.setBounds(10,inputY,110,55);
		
		firstNameText = new Text(shell, SWT.SINGLE);
		firstNameText.setFont(getFont(7));
		firstNameText.setText(user.getFirstName());
		firstNameText.setBackground(white);
		firstNameText.setForeground(black);
		firstNameText.setBounds(140,inputY,205,55);	
		firstNameText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				user.setFirstName(firstNameText.getText()); 
			}
		});
		
		inputY += 62;
		
		Label lastNameLabel = new Label(shell, SWT.LEFT);
		lastNameLabel.setText("Last Name:");
		lastNameLabel.setFont(getFont(7));
		lastNameLabel.setBackground(black);
		lastNameLabel.setForeground(white);
		lastNameLabel.setBounds(10,inputY,110,55);
		
		lastNameText = new Text(shell, SWT.SINGLE);
		lastNameText.setFont(getFont(7));
		lastNameText.setText(user.getLastName());
		lastNameText.setBackground(white);
		lastNameText.setForeground(black);
		lastNameText.setBounds(140,inputY,205,55);	
		lastNameText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				user.setLastName(lastNameText.getText()); 
			}
		});	
		
		inputY += 62;
		
		Label emailLabel = new Label(shell, SWT.LEFT);
		emailLabel.setText("Email:");
		emailLabel.setFont(getFont(7));
		emailLabel.setBackground(black);
		emailLabel.setForeground(white);
		emailLabel.setBounds(10,inputY,110,55);
		
		emailText = new Text(shell, SWT.SINGLE);
		emailText.setFont(getFont(7));
		emailText.setBackground(white);
		emailText.setForeground(black);
		emailText.setText(user.getEmail());
		emailText.setBounds(140,inputY,205,55);		
		emailText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				user.setEmail(emailText.getText()); 
			}
		});
		
		inputY += 62;
		
		Label passwordLabel = new Label(shell, SWT.LEFT);
		passwordLabel.setText("Password:");
		passwordLabel.setFont(getFont(7));
		passwordLabel.setBackground(black);
		passwordLabel.setForeground(white);
		passwordLabel.setBounds(10,inputY,110,55);
		
		passwordText = new TextExtension(shell, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
		passwordText.setInitialInputMode(2,"UCB_BASIC_LATIN");
		passwordText.setFont(getFont(7));
		passwordText.setText(user.getPassword());
		passwordText.setBackground(white);
		passwordText.setForeground(black);
		passwordText.setBounds(140,inputY,205,55);			
		passwordText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
				user.setPassword(passwordText.getText()); 
				// Leaving the password field overwrites the verify field with the same text, so
				// the match check on save passes unless the verify field is edited afterwards.
				verifyPasswordText.setText(passwordText.getText());
			}
		});
		
		inputY += 62;
		
		Label verifyLabel = new Label(shell, SWT.LEFT | SWT.WRAP);
		verifyLabel.setText("Verify Password:");
		verifyLabel.setFont(getFont(7));
		verifyLabel.setBackground(black);
		verifyLabel.setForeground(white);
		verifyLabel.setBounds(10,inputY,110,55);
		
		verifyPasswordText = new TextExtension(shell, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
		verifyPasswordText.setInitialInputMode(2,"UCB_BASIC_LATIN");
		verifyPasswordText.setFont(getFont(7));
		verifyPasswordText.setBackground(white);
		verifyPasswordText.setForeground(black);
		verifyPasswordText.setText(user.getPassword());
		verifyPasswordText.setBounds(140,inputY,205,55);	
		verifyPasswordText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent arg0) {
			}

			@Override
			public void focusLost(FocusEvent arg0) {
			}
		});	
	}
	
	/**
	 * Sends the raw file bytes under the given url argument to the DAO; readFile passes the fixed
	 * label "Pic".
	 */
	public void uploadPhoto(byte[] imageData, String url) {
		SoundtrckrDAO dao = UIController.getSoundtrckrDAO();
		dao.uploadProfilePicture(url, imageData);
	}
	
	public Image readFile(String filePath, boolean remote) {
		String connectionString = null;
		if (remote) {
			connectionString = filePath;
		} else {
			connectionString = "file://localhost/" + filePath;
		}
			   
	    try {		    		
	    	FileConnection fileConnection = (FileConnection) Connector.open(connectionString, Connector.READ);

		    if (!fileConnection.exists()) {
		      System.out.println("File doesn't exist!");
		      return null;
		    } else {
		    	
		    	// Files over 250000 bytes are rejected with a warning before any bytes are read or
		    	// uploaded.
		    	int size = (int) fileConnection.fileSize();

		    	if (size > 250000) {
					 TimedMessageBox messageBox = new TimedMessageBox(shell, SWT.ICON_WARNING);
					 messageBox.setText("File Too Large");
					 messageBox.setMessage("The picture that you have selected is too large. Please select a picture less than 100k");
					 messageBox.open();
					 return null;
				}
				InputStream inputStream = fileConnection.openInputStream();
				byte[] bytes = new byte[size];
				// The whole file is requested with a single read call into an array sized from
				// fileSize.
				inputStream.read(bytes,0,size);

				ImageLoader loader = new ImageLoader();
				ImageData[] info = loader.load(new ByteArrayInputStream(bytes));
				
				// Only the first decoded frame is used, scaled to 130x130 for display, while the
				// upload sends the original unscaled bytes.
				ImageData scaled = info[0].scaledTo(130,130);
				System.out.println("Image Bytes " + scaled.data.length);
				Image newImage =  new Image(shell.getDisplay(), scaled);
				
			    uploadPhoto(bytes, "Pic");
		    	
				return newImage;
		    }
	    } catch (IOException io) {
	      System.out.println("IOException: " + io.getMessage());
	      return null;
	    } catch (IllegalArgumentException iae) {
	      System.out.println("IllegalArgumentException: " + iae.getMessage());
	      return null;
	    }
	}

	/**
	 * The path is treated as a remote connection string, and the returned Image is discarded,
	 * because createPhotoLayout already shows the pending image.
	 */
	public void uploadNewImage(String filePath) {
		System.out.println("In upload new image");
		final TaskTip tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Uploading Picture");
		System.out.println("Path for upload is " + filePath);
		tip.setVisible(true);
		try {
			readFile(filePath, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    tip.setVisible(false);
	}
	
	/**
	 * Must be called before doLayout; createPhotoLayout reads these values, shows the image, and
	 * uploads from the path.
	 */
	public void setUpload(String uploadPath, Image image) {
		hasPendingUpload = true;
		pendingUploadPath = uploadPath;
		pendingImage = image;
	}

	/**
	 * When non-null, shown instead of the placeholder, and it stops the background fetch of the
	 * stored photo.
	 */
	private Image pendingImage;
}
