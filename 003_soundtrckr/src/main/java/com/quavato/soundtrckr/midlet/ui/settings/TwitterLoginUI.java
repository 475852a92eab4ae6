/*
 * Builds the Twitter settings screen, where the user connects or disconnects the app's Twitter
 * account. doLayout places the following on the inherited shell: a header with a back button, a
 * status label, username and password fields, and one connect button. Releasing the connect button
 * asks TwitterConnection.isConnected() whether to log out or to log in with the typed credentials.
 * It then updates the status label and the button image to match. The connecting flag is shared
 * with that listener so that one release is handled at a time.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Connects Soundtrckr to Twitter
 *
 */
public class TwitterLoginUI extends SoundtrckrAbstractUI {

    Text username;
    TextExtension password;
    ImageButton back;
    ImageButton connect;

    String disconnectedText = "You are not connected to Twitter.";
    String connectedText = "You are now connected to Twitter";
    Label status;
    
    /**
     * True while a connect-button release is being handled; every path through that listener
     * clears it again before returning.
     */
    boolean connecting = false;
    
    public TwitterLoginUI(SoundtrckrMidlet midlet) {
        super(midlet);
    }

    public void doLayout() {

    	// Header UI
    	// ---
    	Label headerLabel = new Label(shell, SWT.CENTER);
    	headerLabel.setImage(getImage("Twitter-Edit-Header.png"));
    	headerLabel.setBounds(0, 0, 235, 70);

        // The second image is shown while the button is held down, giving visual feedback between
        // mouseDown and mouseUp.
        back = new ImageButton(shell, "Twitter-Settings-INACTIVE.png", "Twitter-Settings-DEPRESSED.png");
        back.setBounds(234,0,113,70);
        back.addMouseListener( new MouseListener() {

            public void mouseDoubleClick(MouseEvent arg0) {
            }
            public void mouseDown(MouseEvent arg0) {
                back.setPressed(true);;
            }
            public void mouseUp(MouseEvent arg0) {
                back.setPressed(false);
                // Navigation happens on release, not on press, after the normal image is restored;
                // the inherited last field is passed on to the settings screen.
                UIController.showSettings(last);
            }
        });
        
        createHeaderEnd();

        // Explain Twitter status
        // ---
        status = new Label(shell, SWT.CENTER | SWT.WRAP);
        status.setBackground(black);
        status.setForeground(white);
        status.setFont(getFont(8));
        // The status text is chosen once here from the current connection; after that only the
        // connect listener changes it.
        if (TwitterConnection.isConnected()) {
        	status.setText(connectedText);
        } else {
	        status.setText(disconnectedText);
        }
        status.setBounds(40,100, 250, 60);

        // Explain why you should connect Twitter
        // ---
        int labelWidth = 110, editHeight = 55, vspace = 10, top = 260, left = labelWidth + 30;

        Label description = new Label(shell, SWT.CENTER | SWT.WRAP);
        description.setBackground(black);
        description.setForeground(white);
        description.setFont(getFont(6));
        description.setText("When you connect with Twitter it is easier to share your stations and invite friends to Soundtracker.");
        description.setBounds(40,160, 250, 100);

        // Get Twitter username and password
        // ---
        
        //username label
        Label ulabel = new Label(shell, SWT.CENTER);
        ulabel.setBackground(black);
        ulabel.setForeground(white);
        ulabel.setFont(getFont(7));
        ulabel.setText("Username");
        ulabel.setBounds(10, top, labelWidth, editHeight);

        //username entry
        username = new Text(shell, SWT.SINGLE);
        username.setBackground(white);
        username.setFont(getFont(7));
        username.setForeground(black);

        username.setBounds(left, top, 203, editHeight);

        top += editHeight + vspace;

        //password label
        Label plabel = new Label(shell, SWT.CENTER);
        plabel.setBackground(black);
        plabel.setForeground(white);
        plabel.setFont(getFont(7));
        plabel.setText("Password");
        plabel.setBounds(10, top, labelWidth, editHeight);


        //password entry
        password = new TextExtension(shell, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD);
        // Starts password entry in the basic Latin character set.
        password.setInitialInputMode(2, "UCB_BASIC_LATIN");
        password.setFont(getFont(7));
        password.setBackground(white);
        password.setForeground(black);

        password.setBounds(left, top, 203, editHeight);

        // Log in Button
        // ---
        connect = new ImageButton(shell, "Twitter-Button-INACTIVE.png", "Twitter-Disconnect-INACTIVE.png");
        // top moves from 325 to 405, and the extra 100 below places the button at y=505.
        top += editHeight + 25;
        
        connect.setBackground(black);
        connect.setPressed(TwitterConnection.isConnected());
        connect.setBounds(10, top + 100, 333, 65);

        connect.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
			}

			public void mouseDown(MouseEvent arg0) {
				
			}

			public void mouseUp(MouseEvent arg0) {
				// Ignores a release that arrives while an earlier one is still being handled.
				if (connecting) { return; }
				connecting = true;
				
				if (TwitterConnection.isConnected()) {
					disconnectTwitter();
					status.setText(disconnectedText);
					
				} else {
					// The login call below runs on this thread, so the tip stays visible until
					// LogIn returns.
					TaskTip messagePopup = new TaskTip(shell, SWT.INDETERMINATE);
			        messagePopup.setText("Authorizing Credentials.....");
			        messagePopup.setVisible(true);
					
					if (!connectToTwitter()) {
						messagePopup.setVisible(false);
				        TimedMessageBox errorMsg = new TimedMessageBox(shell, SWT.ICON_ERROR);
				        errorMsg.setText("Authentication Errort");
				        errorMsg.setMessage("Authentication did not succeed.  Please check you username and password.");
						errorMsg.open();
						// The early return skips the reset at the end, so the flag is cleared
						// here; the button image is left alone because the connection state did
						// not change.
						connecting = false;
						return;
					}
					messagePopup.setVisible(false);
					status.setText(connectedText);
				}
				connecting = false;
				// Reads the real connection state again instead of assuming that the logout or
				// login toggled it.
				connect.setPressed(TwitterConnection.isConnected());
			}
        });
        

    }
    
	/**
	 * Connect to twitter
	 * @return true if the login succeeded
	 */
	protected boolean connectToTwitter() {
		User user = new User();
		// The typed username is stored in the User's email field; LogIn's boolean decides which
		// branch of the listener runs.
		user.setEmail(username.getText());
		user.setPassword(password.getText());
		return TwitterConnection.LogIn(user);
	}

	protected void disconnectTwitter() {
		TwitterConnection.LogOut();
	}
	
}
