/*
 * Builds the Twitter connection screen: a header, a settings button, the shared toolbar, a status
 * label, username and password fields and a connect button. doLayout must run once the shell
 * exists, since every widget is created on it. The connect button toggles the connection: when
 * connected it logs out through TwitterConnection, otherwise it sends the typed credentials to
 * TwitterConnection.LogIn. The status text and the button's pressed image are both set from
 * TwitterConnection.isConnected(), at layout time and again after each attempt.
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

public class TwitterLoginUI extends SoundtrckrAbstractUI {

	
	ImageButton settingsButton;
	ImageButton connectButton;
	Text usernameText;
	TextExtension passwordText;
	String notConnectedMessage= "You are not connected to Twitter.";
	String connectedMessage= "You are now connected to Twitter";
	Label statusLabel ;
	/**
	 * Set while a connect or disconnect click is being handled, so a second mouseUp in that time
	 * is ignored.
	 */
	boolean authorizing=false;
	
	
	public TwitterLoginUI(SoundtrckrMidlet midlet){
		super(midlet);
	}
	
	
	
	public void doLayout(){

	
		Label titleLabel = new Label(shell, SWT.CENTER);
		titleLabel.setImage(loadImage("Twitter-Edit-Header.png"));
		titleLabel.setBounds(0,0, 235,70);
		
		
		settingsButton = new ImageButton(shell, "Twitter-Settings-INACTIVE.png", "Twitter-Settings-DEPRESSED.png");
		settingsButton.setBounds(234, 0, 113, 70);
		settingsButton.addMouseListener(new MouseListener() {
			
			public void mouseDoubleClick(MouseEvent arg0) {
				
			}
			
			public void mouseDown(MouseEvent arg0) {
				settingsButton.setPressed(true);
				
			}
			
			public void mouseUp(MouseEvent arg0) {
				settingsButton.setPressed(false);
				// Passes parentUI on, so the settings screen knows which screen it was opened
				// from.
				UIController.showSettings(parentUI);

			}
		});
	
		// Add the main toolbar 
		createToolbar();
		
		
		statusLabel = new Label(shell, SWT.WRAP|SWT.EMBEDDED);
		statusLabel.setBackground(black);
		statusLabel.setForeground(white);
		statusLabel.setFont(getFont(8));
		
		// The status text reflects the connection state at layout time and is only changed again
		// by the connect button.
		if (TwitterConnection.isConnected())
			statusLabel.setText(connectedMessage);
		else
			statusLabel.setText(notConnectedMessage);
		
		statusLabel.setBounds(40,100, 250, 60);
		
		Label description= new Label(shell, SWT.WRAP|SWT.EMBEDDED);
		description.setBackground(black);
		description.setForeground(white);
		description.setFont(getFont(6));
		description.setText("When you connect with Twitter it is easier to share your stations and invite friends to Soundtracker.");
		description.setBounds(40,160, 250, 100);

		
		Label usernameLabel= new Label(shell, SWT.NONE|SWT.EMBEDDED);
		usernameLabel.setBackground(black);
		usernameLabel.setForeground(white);
		usernameLabel.setFont(getFont(7));
		usernameLabel.setText("Username");
		usernameLabel.setBounds(10,260, 110, 55);
	
		usernameText = new Text (shell, SWT.SINGLE);
		usernameText.setBackground(white);
		usernameText.setFont(getFont(7));
		usernameText.setForeground(black);
		usernameText.setBounds(140,260, 203, 55);

		
		Label passwordLabel= new Label(shell, SWT.NONE|SWT.EMBEDDED);
		passwordLabel.setBackground(black);
		passwordLabel.setForeground(white);
		passwordLabel.setFont(getFont(7));
		passwordLabel.setText("Password");
		passwordLabel.setBounds(10,325, 110, 55);
		
		passwordText = new TextExtension(shell, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD); 
		passwordText.setInitialInputMode(2, "UCB_BASIC_LATIN");
		passwordText.setFont(getFont(7));
		passwordText.setBackground(white);
		passwordText.setForeground(black);
		passwordText.setBounds(140,325, 203, 55);
		
		
		connectButton = new ImageButton(shell, "Twitter-Button-INACTIVE.png", "Twitter-Disconnect-INACTIVE.png");
		connectButton.setBackground(black);
		connectButton.setPressed(TwitterConnection.isConnected());
		connectButton.setBounds(10, 505, 333, 65);
		connectButton.addMouseListener(new MouseListener() {
			
			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
				
			}
			
			public void mouseDown(MouseEvent arg0) {
				
				
			}
			
			public void mouseUp(MouseEvent arg0) {
				if (authorizing)
					return ;
				
				authorizing=true;
				// Only one branch runs per click: a connected user is logged out and nothing typed
				// is read.
				if (TwitterConnection.isConnected()){
					TwitterConnection.LogOut();
					statusLabel.setText(notConnectedMessage);
				}else{
					TaskTip tip = new TaskTip(shell, SWT.INDETERMINATE);
					tip.setText("Authorizing Credentials.....");
					tip.setVisible(true);
					
					// The username is stored in the user's email field, which is what LogIn
					// receives.
					User user = new User();
					user.setEmail(usernameText.getText());
					user.setPassword(passwordText.getText());
					
					// The call is made directly in the mouse handler, so the task tip stays
					// visible until LogIn returns.
					boolean authenticated = TwitterConnection.LogIn(user);
					if (!authenticated){
						tip.setVisible(false);
						TimedMessageBox mb = new TimedMessageBox(shell, SWT.ERROR);
						mb.setText("Authentication Errort");
						mb.setMessage("Authentication did not succeed.  Please check you username and password.");
						mb.open();
						// The flag is cleared here because the early return skips the reset at the
						// end of the handler; without it the button would ignore every later
						// click.
						authorizing=false;
						return ;
					
					}
					tip.setVisible(false);
					statusLabel.setText(connectedMessage);
				}
				authorizing=false;
				// The button image is synced to the actual connection state after the attempt,
				// whether it connected or disconnected.
				connectButton.setPressed(TwitterConnection.isConnected());
				
			}
		});
		
	}

}
