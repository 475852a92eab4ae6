/*
 * Builds and runs the sign-in screen: doLayout places the logo, email and password fields and the
 * buttons at fixed pixel positions, and wires their mouse handlers. Releasing the sign-in button
 * calls login, which sends the trimmed credentials through the DAO. On success it saves the user,
 * loads their details, switches to the stations screen and closes this one. The forgot-password
 * label, sign-up button and exit button hand off to the DAO, UIController or the base class.
 * doLayout must run before login, because login reads the text fields that doLayout creates.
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
  private Text emailText;
  private TextExtension passwordText; 
  
  ImageButton signInButton;
  ImageButton signUpButton;
  ImageButton exitButton;

  public SoundtrckrLogin(SoundtrckrMidlet parent) {
    super(parent);
    // Registers this screen with UIController so the controller can reach it later.
    UIController.setLogin(this);
  }

  public void doLayout() {
    Label logo = new Label(parent, 132);
    logo.setImage(
      loadImage("st_logo.png")
    );
    logo.setBounds(55, 25, 240, 121);
    
    // The default field starts at x=95 with width 254, so its right edge is at 349. On S60 it
    // starts at x=100 with width 249, which keeps the right edge at 349 while the label column
    // widens from 78 to 82.
    int labelWidth = 78;
    int fieldWidth = 254; 
    int x = 95;
    // S60 devices use slightly different field geometry
    if(UIController.isS60()) {
      x = 100;
      fieldWidth = 249;
      labelWidth = 82;
    }
    Label emailLabel = new Label(parent, SWT.LEFT);
    emailLabel.setText("Email");
    emailLabel.setFont(getFont(6, white));
    emailLabel.setBackground(black);
    emailLabel.setBounds(15, 185, labelWidth, 55);

    emailText = new Text(parent, SWT.LEFT | SWT.SINGLE);
    emailText.setForeground(black);
    emailText.setBackground(white);
    emailText.setBounds(x, 185, fieldWidth, 55);

    Label passwordLabel = new Label(parent, SWT.LEFT);
    passwordLabel.setText("Password");
    passwordLabel.setFont(getFont(6, white));
    passwordLabel.setBackground(black);
    passwordLabel.setBounds(15, 250, labelWidth, 55);

    // SWT.PASSWORD masks the typed characters. login reads this field with getText.
    passwordText = new TextExtension(parent, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
    passwordText.setInitialInputMode(2, "UCB_BASIC_LATIN");
    passwordText.setBackground(white);
    passwordText.setForeground(black);
    passwordText.setBounds(x, 250, fieldWidth, 55);

    signInButton = new ImageButton(parent,
        "signin_default.png",
        "signin_pressed.png");
    signInButton.setBounds(5, 325, 352, 63);
    signInButton.addMouseListener(new MouseListener() {

      public void mouseDoubleClick(MouseEvent e) {
        System.err.println("Mouse Double");
      }

      // Only the pressed image is shown here. login runs on release and restores the normal image
      // on both its success and failure paths.
      public void mouseDown(MouseEvent e) {
        signInButton.setPressed(true);
      }

      public void mouseUp(MouseEvent e) {
        login();
      }
    });    
    Label forgotPassword = new Label(parent, SWT.CENTER);
    forgotPassword.setText("Forgot your password? Tap here.");
    forgotPassword.setFont(getFont(7));
    forgotPassword.setBackground(black);
    forgotPassword.setForeground(white);
    forgotPassword.setBounds(5, 400, 350, 35);
    forgotPassword.addMouseListener(new MouseListener() {
      public void mouseDoubleClick(MouseEvent e) {
      }

      public void mouseDown(MouseEvent e) {
        QueryDialog d = new QueryDialog(parent, 0, 0);
        d.setPromptText(
            "Enter your email address.  We will send you an " +
            "email to reset your password.", "");
        String email = d.open();

        // The address must contain '@' after at least one character. For example, "a@b" passes,
        // while "@b" and a null result go to the error box.
        if (email != null && email.indexOf("@") > 0) {
          UIController.getSoundtrckrDAO().forgotPassword( email );
          MessageBox m = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
          m.setMessage("An email with instructions to reset your password has been sent.  Please check your inbox.");
          m.setText("Verification Email Sent");
          m.open();
        } else {
          MessageBox m = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
          m.setMessage("Not a valid email address.  Please try again.");
          m.open();
        }
      }

      public void mouseUp(MouseEvent e) {
      }});
    
    // This label sets no background or foreground, unlike the other labels.
    Label doNotHaveAccount = new Label(parent, SWT.CENTER | SWT.WRAP);
    doNotHaveAccount.setText("Don't have a Soundtracker Account?");
    doNotHaveAccount.setFont(getFont(7));
    doNotHaveAccount.setBounds(5, 455, 350, 35);
    
    signUpButton = new ImageButton(parent,
        "signUp.png",
        "signUp-DEPRESSED.png");
    signUpButton.setBounds(5, 500, 352, 63);
    signUpButton.addMouseListener(new MouseListener() {

      public void mouseDoubleClick(MouseEvent e) {
        System.err.println("Mouse Double");
      }

      public void mouseDown(MouseEvent e) {
        signUpButton.setPressed(true);
      }

      // Resets the button image before the controller switches to the profile-creation screen.
      public void mouseUp(MouseEvent e) {
        signUpButton.setPressed(false);
        UIController.showCreateProfileUI();
      }
    });
    exitButton = new ImageButton(parent,
        "Exit-INACTIVE.png",
        "Exit-DEPRESSED.png");
    exitButton.setBounds(0, 568, 360, 68);
    exitButton.addMouseListener(new MouseListener() {

      public void mouseDoubleClick(MouseEvent e) {
      }

      public void mouseDown(MouseEvent e) {
        exitButton.setPressed(true);
      }

      public void mouseUp(MouseEvent e) {
        exitButton.setPressed(false);
        exit();
      }
    });
  }
  public void exit() {
    super.exit();
  }
  /**
   * Builds a User from the trimmed field values and asks the DAO to log in, showing a busy
   * indicator during the call. The success branch stores and activates the user; the failure
   * branch shows a timed error box.
   */
  public void login() {
    String email= emailText.getText().trim();
    String password = passwordText.getText().trim();
    
    User user = new User();
    user.setEmail( email );
    user.setPassword( password);
    // An indeterminate TaskTip shows "Logging In..." while the DAO call blocks.
    TaskTip t = new TaskTip(parent, SWT.INDETERMINATE);
    t.setText("Logging In...");
    t.setVisible(true);
    boolean loggedIn = false;
    // If loginUser throws, loggedIn stays false, so control falls into the failure branch and the
    // error box is shown.
    try {
      loggedIn = UIController.getSoundtrckrDAO().loginUser(user);
    } catch(Exception e) {
      t.setVisible(false);
    }
    if (loggedIn) {
      // The user is stored with RMSFacade before getUserInfo fills in further details, and only
      // then handed to UIController.
      RMSFacade.addUser(user);
      UIController.getSoundtrckrDAO().getUserInfo(user); 
      t.setVisible(false);
      UIController.setUser(user);
      signInButton.setPressed(false);
      UIController.showStations();
      // close runs after the stations screen has been requested.
      close();
    } else {
      t.setVisible(false);
      TimedMessageBox t1 = new TimedMessageBox(parent, SWT.ICON_ERROR);
      t1.setText("Login Failed");
      t1.setMessage("Please check your user name and password.  Make sure the first character of the password is in the right case.");
      t1.open();
      signInButton.setPressed(false);
    }
  }
  
}
