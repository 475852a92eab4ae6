package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Camera screen with two modes: live viewfinder, and preview of a taken picture (editMode true).
 * The same two buttons change meaning between the modes.
 */
public class CameraUI extends SoundtrckrAbstractUI implements SelectionListener {

	// The VideoControl provides methods for managing and controlling video 
	// display.
	private VideoControl videoControl;

    Player player = null;

    private String picturePath;
    
    private static int counter = 0;
    
    Button takePictureCommand;
    Button exitCommand;
    boolean editMode = false;
    Image image;

    Label preview;

    boolean isLandscape = false;
	
	public CameraUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	/**
	 * Buttons are placed for landscape first; changeLayout moves them when the orientation flag
	 * changes.
	 */
	public void doLayout() {
		
		UIController.allowLandscape(true);
    	exitCommand = new Button(shell, SWT.PUSH);
    	exitCommand.setText("Back");
    	exitCommand.addSelectionListener(this);

    	takePictureCommand = new Button(shell, SWT.PUSH);
    	takePictureCommand.setText("Snap!");
    	takePictureCommand.addSelectionListener(this);
    	
    	exitCommand.setBounds(400, 120, 140, 50);
    	takePictureCommand.setBounds(400, 20, 140, 50);


		// If no capture device or VideoControl exists, the screen shows only the buttons and
		// videoControl stays null.
		try {
			// create the Player in order to add video display
			player = Manager.createPlayer("capture://video");
			player.realize();
			// obtain the VideoControl
			videoControl = (VideoControl) player.getControl("VideoControl");
			// add the video display control to the shell
			Control control = (Control) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE,Control.class.getName());
			// The control must be reparented to the shell before its bounds are read, so the
			// display size matches where it is drawn.
			control.setParent(shell);
			Rectangle bounds = control.getBounds();
			videoControl.setDisplaySize(bounds.width, bounds.height);
			// we start immediately
			player.start();
		} catch (IOException e) {
			// just don't add the videoControl item if not supported
		} catch (MediaException mex) {
			// just don't add the videoControl item if not supported
		}
	}
	
	public void close() {
		deallocate();
	}
		

	@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
	    	// In edit mode "Snap!" reads "Use", so this branch closes the camera and hands the
	    	// saved path and image to the profile screen.
	    	if (event.widget == takePictureCommand) {
                // take picture button is being pressed
	    		if(editMode) {
	    			close();
	    			editMode = false;
	                if (last instanceof EditProfileUI) {
	                	UIController.showEditProfileWithUpload(picturePath, image);
	                }
	    		}
	    		else takePicture();
	    	} else {
	    		// In edit mode the exit button reads "Retake": drop the preview, restore labels
	    		// and restart the stopped player.
	    		if(editMode) {
		    		editMode = false;
	    			preview.dispose();
	    			takePictureCommand.setText("Snap!");
	    			exitCommand.setText("Back");
		    		try {
		            	// start again with the video
		    			player.start();
		    		} catch (MediaException mex) {
		    			mex.printStackTrace();
		    		}
		    		shell.layout();
	    		} else {
	    			close();
	                UIController.showEditProfile(null);
	    		}
	    	}
		}
	    
	    /**
	     * Releases the player before disposing the shared colours and closing the shell; safe to
	     * call twice for the player, since it is nulled.
	     */
	    public void deallocate() {
	    	if (player != null) {
	    		player.deallocate();
	    		player.close();
	    		player = null;
	    	}
	    	white.dispose();
	    	black.dispose();
	    	shell.close();
	    }

	    /**
	     * The preview and editMode come only once the snapshot is saved, so an empty or failed
	     * snapshot, or a file that cannot be written, leaves the viewfinder running. Without a
	     * capture device there is nothing to snap.
	     */
	    private void takePicture() {
	    	if (videoControl == null) return;
	        try {
	        	// Requests a 360x360 snapshot, matching the 360x360 preview label.
	        	byte[] snapshot = videoControl.getSnapshot("width=360&height=360");
	        		if (snapshot != null && snapshot.length != 0) {
	                    ByteArrayInputStream sw = new ByteArrayInputStream(snapshot); 
	                    image = new Image(shell.getDisplay(),sw);
	                    
	                	 // Name parts are appended without separators, and Calendar.MONTH is
	                	 // zero-based, so January 5 at second 7 with counter 0 gives "057 0"
	                	 // joined as "0570". The counter reduces collisions within one run only.
	                	 Calendar cal = Calendar.getInstance();
	                		StringBuffer buffy = new StringBuffer();
	                		buffy.append("soundtrckr_profile_");
	                		buffy.append(cal.get(Calendar.MONTH));
	                		buffy.append(cal.get(Calendar.DAY_OF_MONTH));
	                		buffy.append(cal.get(Calendar.SECOND));
	                		buffy.append(counter++);
	                		buffy.append(".png");
               		
	                    	picturePath = "file://localhost/" + "E:/Images/Camera/Soundtrckr_Profile_" + buffy.toString();
	
	                	// save the image to permanent storage
	                	// connect to file system
	                	FileConnection file = (FileConnection) Connector.open(picturePath, Connector.READ_WRITE);
	                	// create() throws IOException if the file already exists, which ends here
	                	// without showing the preview image.
	                	file.create();
	                	// create an output stream to which to write bytes
	                	OutputStream os = file.openOutputStream();
	                	// write data to permanent storage
	                	os.write(snapshot);
	                	os.flush();
	                	// close output stream and file connection
	                	os.close();
	                	file.close();
	                	
	                	player.stop();
	                	
	                	// show the snapshot in place of the video
	                	preview = new Label(shell,SWT.CENTER);
	                	preview.setImage(image);
	            		preview.setBounds(0, 0, 360,360);
	            		exitCommand.setText("Retake");
	            		takePictureCommand.setText("Use");
	            		editMode = true;
	                    
	                    showPicture(image);
	        		}
	        } catch (MediaException mex) {
	    		mex.printStackTrace();
	    	} catch (IOException ioe) {
	    		ioe.printStackTrace();
	    	}
	    }
	    
	    public void showPicture(Image image) {
	    }

	    public Image readFile(String path) { 
	        try {
				FileConnection fcon = (FileConnection) Connector.open(path, Connector.READ);
	            
	            if (fcon.exists()){
	                int size = (int)fcon.fileSize();
	                InputStream is = fcon.openInputStream();
	                byte[] b = new byte[size];
	                is.read(b, 0, size);
	            } else{
	            	System.out.println("File doesn't exist!");
	            }
	        } catch (IOException ex) {
	            System.out.println("IOException: "+ ex.getMessage());
	        } catch (IllegalArgumentException ex){
	        	System.out.println("IllegalArgumentException: "+ ex.getMessage());
	        }
	        return null;
	    }

		/**
		 * Landscape keeps the buttons in a right-hand column beside the 360-wide view; portrait
		 * puts them side by side below it.
		 */
		protected void changeLayout() {
			if (isLandscape) {
	    		exitCommand.setBounds(400, 120, 140, 50);
	        	takePictureCommand.setBounds(400, 20, 140, 50);
	    	} else {
	    		takePictureCommand.setBounds(20, 570, 140, 50);
	    		exitCommand.setBounds(180, 570, 140, 50);
	    	}		
		}

	    public String getPicturePath() {
	    	return picturePath;
	    }

}
