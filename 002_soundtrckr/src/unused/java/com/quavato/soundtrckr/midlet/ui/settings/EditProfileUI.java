/*
 * Builds a profile-editing screen: a header with save and settings buttons, a profile picture with
 * an upload button, and five text fields prefilled from the current User. Any edit to a field sets
 * profileChanged through modifyText, and a newly chosen or captured picture is held as raw bytes
 * in pictureToUpload. Saving checks the fields on the UI thread and copies them into the User. A
 * background thread then sends the account update and the picture through the DAO, posting label
 * changes back through executeInUIThread. Closing with pending edits or a pending picture asks for
 * confirmation before returning to the settings screen.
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

import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EditProfileUI extends SoundtrckrAbstractUI implements ModifyListener {
    private ImageButton update;
    private ImageButton settings;
    private ImageButton uploadPhoto;
    private Text firstName;
    private Text lastName;
    private TextExtension password;
    private TextExtension verifyPassword;
    private Text email;
    /**
     * The User returned by UIController at construction. updateAccount writes the edited fields
     * into it, and the photo loader caches fetched image data on it.
     */
    User user;
    Label profilePic;
    /**
     * Starts at 100, but createPhotoLayout sets it to 300 before createInputLayout reads it, so
     * the first input row is placed at y = 300.
     */
    private int ypos = 100;
    /**
     * Raw bytes of a picture not yet uploaded; non-null means an upload is pending. It is cleared
     * after a successful upload or a confirmed discard, and createPhotoLayout shows it again if
     * the layout is rebuilt while it is set.
     */
    byte[] pictureToUpload;
    /**
     * Dirty flag for the text fields. Only the background save clears it after a successful
     * account update, or close clears it when leaving the screen.
     */
    boolean profileChanged;

	/**
	 * This method initializes EditProfileUI
	 *
	 */
	public EditProfileUI(SoundtrckrMidlet midlet) {
        super(midlet);
        user = UIController.getUser();
	}

    /**
     * Start folder for the picture file dialog. System.getProperty returns null when the platform
     * does not define this property.
     */
    public static String getPictureFolderPath() {
        return System.getProperty("fileconn.dir.photos");
    }


    @Override
    public void modifyText(ModifyEvent modifyEvent) {
        // All five fields register this listener, so any keystroke marks the profile for upload on
        // save and makes close ask before discarding.
        profileChanged = true;
    }

    /**
     * Builds the header row first: the title image spans x 0–143, save spans 142–235 and settings
     * spans 235–347. The photo section must be built before the input section because it sets
     * ypos, which the input rows start from.
     */
    public void doLayout() {
        Label label = new Label(shell, SWT.CENTER);
        label.setImage(getImage("Edit-profile-header.png"));
		label.setBounds(0, 0, 143, 70);

        update = new ImageButton(shell, "Save-profile-INACTIVE.png", "Save-profile-DEPRESSED.png");
		update.setBounds(142, 0, 93, 70);
        // Each image button shows its pressed image on mouse down and runs its action only on
        // mouse up. Save runs updateAccount; settings runs close, which the user may still cancel.
        update.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			public void mouseDown(MouseEvent mouseEvent) {
                update.setPressed(true);
			}

			public void mouseUp(MouseEvent mouseEvent) {
				update.setPressed(false);
				updateAccount();
			}
		});

        settings = new ImageButton(shell, "Settings-profile-INACTIVE.png", "Settings-profile-DEPRESSED.png");
		settings.setBounds(235, 0, 112, 70);
        settings.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			public void mouseDown(MouseEvent mouseEvent) {
				settings.setPressed(true);
			}

			public void mouseUp(MouseEvent mouseEvent) {
				settings.setPressed(false);
                close();
			}
		});

		createHeaderEnd();

        createPhotoLayout();
        createInputLayout();
    }


    @Override
    public void close() {
        // Answering No keeps the screen open with every edit and the pending picture intact.
        if(profileChanged || pictureToUpload != null) {
            ConfirmBox dialog = new ConfirmBox(shell, SWT.NONE, "Yes", "No");
            dialog.setMessage("Would like to discard it?");
            dialog.setText("Unsaved changes");
            dialog.open();

            if(!dialog.isConfirmed()) {
                return;
            }
        }
        // Resetting both flags before leaving keeps a later close or save from acting on stale
        // state.
        profileChanged = false;
        pictureToUpload = null;
        UIController.showSettings(last);
        super.close();
    }

    /**
     * Passing null clears the pending picture and leaves the label unchanged. Otherwise the bytes
     * are decoded and scaled to 130x130 for display. The bytes are stored before decoding, so a
     * decode failure still leaves them pending.
     */
    public void onPictureTaken(byte[] picture) {
        pictureToUpload = picture;

        if(pictureToUpload != null){
            profilePic.setImage(new Image(shell.getDisplay(), getImageDataFromBytes(pictureToUpload)));
        }
    }

    /**
     * Picks the picture source in order: pending bytes, then image data cached on the User, then
     * the owner image URL.
     */
    protected void createPhotoLayout() {
        ypos = 300;


        profilePic = new Label(shell, SWT.CENTER);
        profilePic.setBounds(10, 100, 153, 153);

        if (pictureToUpload != null) { // Previously chosen image
            onPictureTaken(pictureToUpload);
        } else if (user.getImageData() != null) { // Cached image
            profilePic.setImage(new Image(shell.getDisplay(), user.getImageData()));
        } else if (user.getOwnerImageURL() != null) { // URL image
            // The URL fetch runs off the UI thread. Its result is cached on the User unscaled, so
            // later layouts take the cached branch. The label is updated through
            // executeInUIThread, because SWT widgets may only be touched on the UI thread. Any
            // failure is swallowed and leaves the label empty.
            new Thread() {
                public void run() {
                    try {
                        final ImageData temp = getImageData(user.getOwnerImageURL());
                        user.setImageData(temp);

                        UIController.executeInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    profilePic.setImage(new Image(shell.getDisplay(), temp.scaledTo(153, 153)));
                                } catch (Exception e) {
                                    // Couldn't load image
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Couldn't find the person's profile pic
                    }
                }
            }.start();
        }

		uploadPhoto = new ImageButton(shell, "Upload-pic-INACTIVE.png", "Upload-pic-DEPRESSED.png");
		uploadPhoto.setBounds(168, 140, 165, 48);
        uploadPhoto.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent mouseEvent) {
			}

			public void mouseDown(MouseEvent mouseEvent) {
				uploadPhoto.setPressed(true);
			}

			public void mouseUp(MouseEvent mouseEvent) {
				uploadPhoto.setPressed(false);
                changePicture();
			}
		});

    }

    /**
     * Lays out five label/field rows 62 px apart: labels are 120 px wide at x = 10, fields are 195
     * px wide at x = 150. With ypos = 300 the rows fall at y = 300, 362, 424, 486 and 548.
     */
    protected void createInputLayout() {
        int xPos = 10;
        int xText = 150;
        int yText = ypos;
        int width = 195;
        int height = 55;
        int yInc = 62;
        int fontSize = 7;

        // First Name
        Label label = new Label(shell, SWT.LEFT);
        label.setText("First Name:");
        label.setFont(getFont(fontSize));
        label.setBackground(black);
        label.setForeground(white);
        label.setBounds(xPos, yText, 120, height);

        firstName = new Text(shell, SWT.SINGLE);
        firstName.setFont(getFont(fontSize));
        firstName.setText(user.getFirstName());
        firstName.setBackground(white);
        firstName.setForeground(black);
        firstName.setBounds(xText, yText, width, height);
        // Each field is filled before its listener is attached, so the initial setText does not
        // mark the profile as changed.
        firstName.addModifyListener(this);

        yText += yInc;

        // Last Name
        label = new Label(shell, SWT.LEFT);
        label.setText("Last Name:");
        label.setFont(getFont(fontSize));
        label.setBackground(black);
        label.setForeground(white);
        label.setBounds(xPos, yText, 120, height);

        lastName = new Text(shell, SWT.SINGLE);
        lastName.setFont(getFont(fontSize));
        lastName.setText(user.getLastName());
        lastName.setBackground(white);
        lastName.setForeground(black);
        lastName.setBounds(xText, yText, width, height);
        lastName.addModifyListener(this);

        yText += yInc;

        // Email
        label = new Label(shell, SWT.LEFT);
        label.setText("Email:");
        label.setFont(getFont(fontSize));
        label.setBackground(black);
        label.setForeground(white);
        label.setBounds(xPos, yText, 120, height);

        email = new Text(shell, SWT.SINGLE);
        email.setFont(getFont(fontSize));
		email.setBackground(white);
        email.setForeground(black);
        email.setText(user.getEmail());
        email.setBounds(xText, yText, width, height);
        email.addModifyListener(this);

        yText += yInc;

        // Password
        label = new Label(shell, SWT.LEFT);
        label.setText("Password:");
        label.setFont(getFont(fontSize));
        label.setBackground(black);
        label.setForeground(white);
        label.setBounds(xPos, yText, 120, height);

        password = new TextExtension(shell, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
        password.setInitialInputMode(2, "UCB_BASIC_LATIN");
        password.setFont(getFont(fontSize));
		password.setText(user.getPassword());
		password.setBackground(white);
        password.setForeground(black);
        password.setBounds(xText, yText, width, height);
        password.addModifyListener(this);

        yText += yInc;

        // Password Verification
        label = new Label(shell, SWT.LEFT | SWT.WRAP);
        label.setText("Verify Password:");
        label.setFont(getFont(fontSize));
        label.setBackground(black);
        label.setForeground(white);
        label.setBounds(xPos, yText, 120, height);

        verifyPassword = new TextExtension(shell, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
        verifyPassword.setInitialInputMode(2, "UCB_BASIC_LATIN");
        verifyPassword.setFont(getFont(fontSize));
        verifyPassword.setBackground(white);
        verifyPassword.setForeground(black);
        // Prefilled with the stored password so that an untouched save passes the match check.
        verifyPassword.setText(user.getPassword());
        verifyPassword.setBounds(xText, yText, width, height);
        verifyPassword.addModifyListener(this);
    }

    /*
            When the user has finished making changes and clicks 'Update', they will call this method.
            It validates what the user has written in the text areas, copies it into the user and
            uploads the changed profile and picture in the background.
            */
    protected void updateAccount() {
        // first check if there are any invalid inputs in the text areas.
        String errorMessage = null;

        // Checks run in order and only the first failing one is reported. Names and email are
        // tested trimmed but stored untrimmed. The email test only needs an '@' and a '.'
        // anywhere, so "a.b@c" passes. The passwords are compared exactly, including any spaces.
        if (firstName.getText().trim().length() == 0) {
            errorMessage = "Please enter your first name.";
        } else if (lastName.getText().trim().length() == 0) {
            errorMessage = "Please enter your last name.";
        } else if (email.getText().trim().length() == 0) {
            errorMessage = "Please enter an email address.";
        } else if (email.getText().indexOf("@") == -1 || email.getText().indexOf(".") == -1) {
            errorMessage = "Please enter a valid email address.";
        } else if (password.getText().trim().length() == 0) {
            errorMessage = "Please enter a password.";
        } else if (!password.getText().equals(verifyPassword.getText())) {
            errorMessage = "Passwords do not match.";
        }

        if (errorMessage != null) {
            showMessageBox(errorMessage, SWT.ICON_WARNING);
            return;
        }

        tip.setText("Updating Profile...");
        tip.setVisible(true);

        // The User is updated even when profileChanged is false. In that case only the picture, if
        // any, is uploaded.
        user.setEmail(email.getText());
        user.setPassword(password.getText());
        user.setFirstName(firstName.getText());
        user.setLastName(lastName.getText());


        // The account update runs before the picture upload. If it throws, the picture upload is
        // skipped, and both profileChanged and pictureToUpload stay set for a retry.
        new Thread() {
            public void run() {
                SoundtrckrDAO soundtrckrDAO = UIController.getSoundtrckrDAO();
                try {
                    if (profileChanged) {
                        soundtrckrDAO.updateAccount(user);
                        profileChanged = false;
                    }
                    if (pictureToUpload != null) {
                        UIController.executeInUIThread(new Runnable() {
                            @Override
                            public void run() {
                                tip.setText("Updating picture...");
                            }
                        });
                        soundtrckrDAO.uploadProfilePicture("Pic", pictureToUpload);
                        // Caches the uploaded picture as 130x130 image data, so a rebuilt layout
                        // shows it without fetching the URL.
                        user.setImageData(getImageDataFromBytes(pictureToUpload));
                        pictureToUpload = null;
                    }
                } catch (Exception e) {
                    showMessageBox("Error by updating profile.", SWT.ICON_WARNING);
                } finally {
                    // Runs on every path, so the status label is always hidden once the worker
                    // ends.
                    UIController.executeInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            tip.setVisible(false);
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Let the user decide whether they want to take a new photo or choose an old one.
     *
     */
    protected void changePicture() {
        // The confirm button maps to "New" (camera) and the other button to "Existing" (file
        // picker).
        ConfirmBox dialog = new ConfirmBox(shell, SWT.NONE, "New", "Existing");
        dialog.setMessage("Do you want to take a new photo or use an existing photo?");
        dialog.setText("Change Photo");
        dialog.open();

        // If new...
        if (dialog.isConfirmed()) {
            // Show camera UI
            UIController.showBlackScreen(null);
            // Closes through the superclass, skipping this class's unsaved-changes prompt and
            // keeping profileChanged and pictureToUpload. CameraUI gets this screen as its last
            // screen.
            super.close();

            CameraUI cameraUI = new CameraUI(UIController.getMidlet());
            cameraUI.setLast(getThis());
            cameraUI.initialize();

            // If existing...
        } else {
            FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
            fileDialog.setFilterPath(getPictureFolderPath());
            fileDialog.setFilterExtensions(new String[]{"*.jpg", "*.png", "*.gif"});

            fileDialog.open();

            // Backslashes in the folder path become slashes for the file URL. The file name is
            // appended with no separator added, so the result depends on the folder path ending in
            // one.
            String dirName = fileDialog.getFilterPath().replace('\\', '/');
            String fileName = fileDialog.getFileName();
            String picturePath = "file:///" + dirName + fileName;

            // Skips loading when the dialog gave neither a folder nor a file name.
            if (!picturePath.equals("file:///")) {
                try {
                    // readImageFromFile returns null when the file is missing, too large or
                    // unreadable, and onPictureTaken(null) then clears any pending picture.
                    byte[] pictureData = readImageFromFile(picturePath);

                    onPictureTaken(pictureData);
                } catch (Exception e) {
                    // File probably doesn't exist
                }
            }
        }
    }

    protected ImageData getImageDataFromBytes(byte[] bytes) {
        // Only the first image that ImageLoader decodes is used, scaled to 130x130. A decoding
        // failure propagates to the caller.
        return new ImageLoader().load(new ByteArrayInputStream(bytes))[0].scaledTo(130, 130); // 130x130 = pic size
    }

    /**
     * Opens the file read-only and returns its bytes. It returns null when the file does not
     * exist, is over 250000 bytes, or any step throws. The finally block closes the connection on
     * every path.
     */
    protected byte[] readImageFromFile(String path) {
        FileConnection fc = null;

        try {
            fc = (FileConnection) Connector.open(path, Connector.READ);

            if (fc.exists()) {
                // The long file size is cast to int for the buffer allocation, which is only
                // reached at or below the 250000-byte limit.
                int size = (int) fc.fileSize();

                if (size > 250000)  // If the file is larger than 250k
                {
                    showMessageBox("The picture that you have selected is too large. Please select a picture less than 100Kb.",
                            SWT.ICON_WARNING);
                    return null;
                }

                InputStream is = fc.openInputStream();
                byte[] rawImage = new byte[size];
                int offset = 0;

                // Reads with a single call into a buffer sized to the file.
                is.read(rawImage, offset, size);

                return rawImage;
            }
        } catch (Exception e) { // Something went wrong.
            showMessageBox("Error to load the image", SWT.ICON_WARNING);
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    // Can't do nothing now
                }
            }
        }

        return null;
    }

}
