/*
 * Builds a login screen on the shell and signs the user in. doLayout places every label, field and
 * image button at fixed pixel positions and attaches mouse listeners: sign-in runs login, the
 * forgot-password label prompts for an address, sign-up opens profile creation and exit leaves the
 * app. login sends the trimmed credentials through UIController's DAO. On success it stores the
 * user, fetches the user's info, hands the user to UIController, shows stations and closes this
 * screen; on failure it shows a timed error box.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.RMSFacade;

import org.eclipse.ercp.swt.mobile.QueryDialog;
import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class SoundtrckrLogin extends SoundtrckrAbstractUI {

	Text emailAddress;
	TextExtension password;
	ImageButton signIn;
	ImageButton signUp;
	
	ImageButton exit;
	
	public SoundtrckrLogin(SoundtrckrMidlet midlet) {
		super(midlet);
		
		// Registers this screen with UIController as the login view.
		UIController.setLogin(this);
	}

	public void doLayout() {
		Label titleLabel = new Label(shell, 132);
		titleLabel.setImage(getImage("Create-Profile-logo.png"));
		titleLabel.setBackground(black);
		titleLabel.setBounds(45,25,271,61);
		
		
		int leftMargin=15;
		int fieldVertPos = 185;
		
		int labelWidth=78;
		
		int textOffset=95;
		int textWidth=254;
		
		// On S60 the text fields move 5 px right and shrink 5 px, so their right edge stays at 349
		// (95+254 and 100+249), while the labels widen from 78 to 82 px.
		if(UIController.isS60()){
			textOffset = 100;
			textWidth = 249;
			labelWidth = 82;
		}
		
		Label emailLblLabel = new Label(shell, SWT.LEFT);
		emailLblLabel.setText("Email");
		emailLblLabel.setFont(getFont(6,white));
		emailLblLabel.setBackground(black);
		emailLblLabel.setBounds(leftMargin,fieldVertPos,labelWidth,55);
		
		int vertSeparator=65;
		emailAddress = new Text(shell, SWT.LEFT | SWT.SINGLE);
		emailAddress.setForeground(black);
		emailAddress.setBackground(white);
		emailAddress.setBounds(textOffset,fieldVertPos,textWidth,55);
		
		// Moves the password row 65 px down, from y 185 to 250, so it ends at 305 before the
		// sign-in button at 325.
		fieldVertPos +=vertSeparator;
		Label passwordLblLabel = new Label(shell, SWT.LEFT);
		passwordLblLabel.setText("Password");
		passwordLblLabel.setFont(getFont(6,white));
		passwordLblLabel.setBackground(black);
		passwordLblLabel.setBounds(leftMargin,fieldVertPos,labelWidth,55);
		
		password = new TextExtension(shell, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
		password.setInitialInputMode(2, "UCB_BASIC_LATIN");
		password.setBackground(white);
		password.setForeground(black);
		password.setBounds(textOffset,fieldVertPos,textWidth,55);
		
		
		//SIGNIN BUTTON
		signIn = new ImageButton(shell, "signin_default.png",
				"signin_pressed.png");
		
		int buttonStart =325;
		int signInHeight=63;
		int signInWidth=352;
		signIn.setBounds(5, buttonStart, signInWidth, signInHeight);
		
		signIn.addMouseListener( new MouseListener() {

			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
				
			}

			// The button only shows its pressed image here; login runs on release and clears the
			// pressed state itself in both of its branches.
			public void mouseDown(MouseEvent arg0) {
				signIn.setPressed(true);
			}

			public void mouseUp(MouseEvent arg0) {
				login();
			}
		});
		
		//BEGIN FORGOT PASSWORD
		int forgotPasswordStart = 400;
		Label forgotLabel = new Label(shell, SWT.CENTER);
		forgotLabel.setText("Forgot your password? Tap here.");
		forgotLabel.setFont(getFont(7));
		forgotLabel.setBackground(black);
		forgotLabel.setForeground(white);
		forgotLabel.setBounds(5, forgotPasswordStart,350,35);
		
		forgotLabel.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent arg0) {}
			public void mouseDown(MouseEvent arg0) {
				//Forgot Password Call to action
				QueryDialog dialog = new QueryDialog(shell, SWT.NONE, 0);
				dialog.setPromptText("Enter your email address.  We will send you an email to reset your password.","");
				// The returned text is checked for null before use.
				String emailAddress = dialog.open();
				// Requires an "@" after at least one character: "a@b" passes, while "@b", text
				// without "@" or a null result all reach the error box below.
				if(emailAddress != null && emailAddress.indexOf("@") > 0){
					UIController.getSoundtrckrDAO().forgotPassword(emailAddress);
					MessageBox mBox = new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					mBox.setMessage("An email with instructions to reset your password has been sent.  Please check your inbox.");
					mBox.setText("Verification Email Sent");
					mBox.open();
				}else{
					MessageBox mBox = new MessageBox(shell,SWT.ICON_INFORMATION | SWT.OK);
					mBox.setMessage("Not a valid email address.  Please try again.");
					mBox.open();
					
				}
			}
			public void mouseUp(MouseEvent arg0) {	}
		});
		
		//END FORGOT PASSWORD
		int signToStart = 455;
		Label signText = new Label(shell, SWT.CENTER | SWT.WRAP);
		signText.setText("Don't have a Soundtracker Account?");
		signText.setFont(getFont(7));
		signText.setBounds(5, signToStart,350,35);
		
		//SIGNUP BUTTON
		int SignUpStart = 500;
		signUp = new ImageButton(shell, "signUp.png", "signUp-DEPRESSED.png");
		// Sign-up reuses the sign-in width and height, so the two buttons line up at 352 by 63 px.
		signUp.setBounds(5, SignUpStart, signInWidth, signInHeight);
		
		signUp.addMouseListener( new MouseListener() {

			public void mouseDoubleClick(MouseEvent arg0) {
				System.err.println("Mouse Double");
				
			}

			public void mouseDown(MouseEvent arg0) {
				signUp.setPressed(true);
			}

			public void mouseUp(MouseEvent arg0) {
				signUp.setPressed(false);
				UIController.showCreateProfileUI();
			}
		});
		
		int exitStart = 568;
		exit = new ImageButton(shell, "Exit-INACTIVE.png", "Exit-DEPRESSED.png");
		// The exit button spans the full 360 px width from y 568 down to 636.
		exit.setBounds(0, exitStart, 360,68);
		
		exit.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent arg0) {}
			public void mouseDown(MouseEvent arg0) {	exit.setPressed(true);}

			public void mouseUp(MouseEvent arg0) {
				exit.setPressed(false);
				// Delegates to exit, which passes straight to the superclass.
				exit();
			}
		});
		
	}
	
	public void exit() {
		super.exit();
		
		
	}

	public void login() {
		// Both values are trimmed, so leading or trailing spaces typed into the password are not
		// sent.
		String email = emailAddress.getText().trim();
		String pwd = password.getText().trim();
		
		User u = new User();
		u.setEmail(email);
		u.setPassword(pwd);
		
		// The indeterminate tip stays visible while loginUser runs, and each path below hides it
		// again.
		TaskTip wait = new TaskTip(shell,SWT.INDETERMINATE);
		wait.setText("Logging In...");
		wait.setVisible(true);
		
		boolean auth =false;
		// Any exception from loginUser leaves auth false, so the failure branch shows the error
		// box; the tip is hidden a second time there.
		try{
			auth = UIController.getSoundtrckrDAO().loginUser(u);
		}catch(Exception ioe){
			wait.setVisible(false);
		}
		
		if(auth){
			// The user is stored through RMSFacade before getUserInfo fills in its details and
			// UIController takes it as the current user.
			RMSFacade.addUser(u);
			UIController.getSoundtrckrDAO().getUserInfo(u);
			wait.setVisible(false);
			UIController.setUser(u);
			
			signIn.setPressed(false);
			
			// Stations are shown first, then this screen is closed.
			UIController.showStations();
			close();
		}else{
			wait.setVisible(false);
			TimedMessageBox tmbox = new TimedMessageBox(shell,SWT.ICON_ERROR);
			tmbox.setText("Login Failed");
			tmbox.setMessage("Please check your user name and password.  Make sure the first character of the password is in the right case.");
			tmbox.open();
			// Resets the sign-in button so it can be pressed again after the error box.
			signIn.setPressed(false);
		}
	}
}
