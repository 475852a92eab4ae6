/*
 * Builds the sign-up screen and creates the account it describes. doLayout() places a logo and a
 * greeting, then createInputLayout() stacks the label and field rows, the terms text, the sign-up
 * button, a link back to login and an exit button. Releasing the sign-up button calls
 * addAccount(). addAccount() validates the fields and, on success, sends the shared user object to
 * the server through the DAO. After that it fetches the full user info, saves the user locally and
 * switches to the stations screen. Any error is shown in a timed message box and leaves the screen
 * as it is.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.User;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.RMSFacade;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.io.IOException;

import org.eclipse.ercp.swt.mobile.HyperLink;
import org.eclipse.ercp.swt.mobile.TaskTip;
import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateProfileUI extends SoundtrckrAbstractUI

{
	public CreateProfileUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	Text firstName;
	Text lastName;
	TextExtension password;
	TextExtension verifyPassword;
	TextExtension email;

	/**
	 * One User object serves every attempt; addAccount() overwrites its fields each time before
	 * sending it.
	 */
	User user = new User();

	ImageButton signUp;

	ImageButton signIn;
	ImageButton exit;
	/**
	 * Created on the first sign-up attempt and reused, so repeated attempts do not add more task
	 * tips to the shell.
	 */
	TaskTip tip;

	public void doLayout() {

		Label logo = new Label(shell, SWT.LEFT);
		logo.setImage(getImage("Create-Profile-logo.png"));
		logo.setBackground(black);
		logo.setBounds(45, 5, 271, 61);

		Label lblWelcome = new Label(shell, SWT.CENTER);
		lblWelcome.setText("Welcome to Soundtracker, please sign up:");
		lblWelcome.setFont(getFont(6));
		lblWelcome.setBackground(black);
		lblWelcome.setForeground(white);
		lblWelcome.setBounds(0, 70, 360, 25);

		// An exception while building the inputs is printed, so the shell still opens with the
		// logo and greeting and whatever rows were made before the failure.
		try {
			createInputLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rows are placed from firstName_Y downward, each gap pixels below the last: first name 100,
	 * last name 159, email 218, password 277, verify 336, terms 395, sign-up button 454.
	 */
	public void createInputLayout() {
		int lblFirstName_X = 10;
		int txt_X = 140;
		int firstName_Y = 100;
		int gap = 59;
		int font_Y = 6;
		int lblWidth = 110;
		int txtHeight = 55;
		int txtWidth = 205;

		Label lblFirstName = new Label(shell, SWT.LEFT);
		lblFirstName.setText("First Name:");
		lblFirstName.setFont(getFont(font_Y));
		lblFirstName.setBackground(black);
		lblFirstName.setForeground(white);
		lblFirstName.setBounds(lblFirstName_X, firstName_Y, lblWidth, txtHeight);

		firstName = new Text(shell, SWT.SINGLE);
		firstName.setFont(getFont(font_Y));
		firstName.setBackground(white);
		firstName.setForeground(black);
		firstName.setBounds(txt_X, firstName_Y, txtWidth, txtHeight);
		firstName.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
			}

		});

		int lastName_Y = firstName_Y + gap;

		Label lblLastName = new Label(shell, SWT.LEFT);
		lblLastName.setText("Last Name:");
		lblLastName.setFont(getFont(font_Y));
		lblLastName.setBackground(black);
		lblLastName.setForeground(white);
		lblLastName.setBounds(lblFirstName_X, lastName_Y, lblWidth, txtHeight);

		lastName = new Text(shell, SWT.SINGLE);
		lastName.setFont(getFont(font_Y));
		lastName.setBackground(white);
		lastName.setForeground(black);
		lastName.setBounds(txt_X, lastName_Y, txtWidth, txtHeight);
		lastName.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
			}

		});

		int email_Y = lastName_Y + gap;

		Label lblEmail = new Label(shell, SWT.LEFT);
		lblEmail.setText("Email:");
		lblEmail.setFont(getFont(font_Y));
		lblEmail.setBackground(black);
		lblEmail.setForeground(white);
		lblEmail.setBounds(lblFirstName_X, email_Y, lblWidth, txtHeight);

		
		email = new TextExtension(shell, SWT.SINGLE, 2);
		email.setFont(getFont(font_Y));
		email.setBackground(white);
		email.setForeground(black);
		email.setBounds(txt_X, email_Y, txtWidth, txtHeight);
		email.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
			}

		});

		int password_Y = email_Y + gap;

		Label lblPassword = new Label(shell, SWT.LEFT);
		lblPassword.setText("Password:");
		lblPassword.setFont(getFont(font_Y));
		lblPassword.setBackground(black);
		lblPassword.setForeground(white);
		lblPassword.setBounds(lblFirstName_X, password_Y, lblWidth, txtHeight);

		password = new TextExtension(shell, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
		password.setInitialInputMode(2, "UCB_BASIC_LATIN");
		password.setFont(getFont(font_Y));
		password.setBackground(white);
		password.setForeground(black);
		password.setBounds(txt_X, password_Y, txtWidth, txtHeight);
		password.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
			}

		});

		int verifyPassword_Y = password_Y + gap;

		Label lblVerifyPassword = new Label(shell, SWT.LEFT | SWT.WRAP);
		lblVerifyPassword.setText("Verify Password:");
		lblVerifyPassword.setFont(getFont(font_Y));
		lblVerifyPassword.setBackground(black);
		lblVerifyPassword.setForeground(white);
		lblVerifyPassword.setBounds(lblFirstName_X, verifyPassword_Y, lblWidth,
				txtHeight);

		verifyPassword = new TextExtension(shell, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
		verifyPassword.setInitialInputMode(2, "UCB_BASIC_LATIN");
		verifyPassword.setFont(getFont(font_Y));
		verifyPassword.setBackground(white);
		verifyPassword.setForeground(black);
		verifyPassword.setBounds(txt_X, verifyPassword_Y, txtWidth, txtHeight);
		verifyPassword.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
			}

		});

		int eighthRow_Y = verifyPassword_Y + gap;

		// Spans both the label and the text column (110 + 205 = 315 pixels) and opens the terms
		// page through UIController on a press.
		Label lblTerms2 = new Label(shell, SWT.LEFT | SWT.WRAP);
		lblTerms2
				.setText("By creating an account, you agree to the terms & contditions. Press here to read terms and Condition at www.radioapp.example");
		lblTerms2.setFont(getFont(4));
		lblTerms2.setBackground(black);
		lblTerms2.setForeground(white);
		lblTerms2.setBounds(lblFirstName_X, eighthRow_Y, lblWidth + txtWidth,
				txtHeight);

		lblTerms2.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				String url = "http://www.radioapp.example/app/home";

				UIController.launchExternalUrl(url);
			}

			public void mouseUp(MouseEvent e) {
			}

		});

		HyperLink lblLink = new HyperLink(shell, SWT.LEFT, 1);
		lblLink.setText("www.radioapp-home.example");
		lblLink.setFont(getFont(4));
		lblLink.setBackground(black);
		lblLink.setForeground(white);

		int lastRow_Y = eighthRow_Y + gap;

		signUp = new ImageButton(shell, "signUp.png",
				"signUp-DEPRESSED.png");

		// The button shows its pressed image on mouse down; releasing it restores the image and
		// submits the form.
		signUp.setBounds(3, lastRow_Y, 352, 63);
		signUp.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {
				signUp.setPressed(true);

			}

			public void mouseUp(MouseEvent e) {

				signUp.setPressed(false);

				addAccount();

			}

		});

		// 65 pixels below the sign-up button, for example 454 + 65 = 519.
		int verify = lastRow_Y + 65;

		Label verifyText = new Label(shell, SWT.CENTER);
		verifyText.setText("Already have a Soundtracker Account?");
		verifyText.setFont(getFont(6));
		verifyText.setBackground(black);
		verifyText.setForeground(white);
		verifyText.setBounds(20, verify, lblWidth + txtWidth, txtHeight);
		// A press opens the login screen and then closes this one.
		verifyText.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				UIController.showLogin();
				close();
			}

			public void mouseUp(MouseEvent e) {
			}

		});
		int buttons_Y = verify + gap;
		exit = new ImageButton(shell, "Exit-INACTIVE.png",
				"Exit-DEPRESSED.png");
		// Placed at a fixed y of 570 rather than below the previous row.
		exit.setBounds(0, 570, 360, 68);
		exit.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				exit.setPressed(true);

			}

			public void mouseUp(MouseEvent e) {
				exit.setPressed(false);
				exit();

			}

		});

	}

	/**
	 * Validates the form, then creates the account on the server; each failure shows a message and
	 * returns before the next step.
	 */
	protected void addAccount() {

		String error = "";
		// This else-if chain reports only the first failing field: an empty password also counts
		// as a mismatch, then email, first name and last name are checked in that order.
		if (!password.getText().equals(verifyPassword.getText())
				|| password.getText().trim().length() == 0)
			error = "Passwords do not match./r";
		else if (email.getText().trim().length() == 0)
			error += "Please enter an email address." + "/r";
		else if (firstName.getText().trim().length() == 0)
			error += "Please enter your first name." + "/r";
		else if (lastName.getText().trim().length() == 0)
			error += "Please enter your last name./r";

		if (email.getText().indexOf("@") < 1
				|| email.getText().indexOf(".") < 1)
			error += "Please enter a valid email address.";

		// Any message at all stops the submission, so a single format error is enough.
		if (error.trim().length() > 0) {
			TimedMessageBox m = new TimedMessageBox(shell, SWT.ICON_ERROR);
			m.setMessage(error);
			m.open();
			return;
		}
		if (tip == null)
			tip = new TaskTip(shell, SWT.INDETERMINATE);
		tip.setText("Creating Account...");
		tip.setVisible(true);

		// The form values are copied into the shared user right before the request, so the DAO
		// always gets the last typed values.
		SoundtrckrDAO dao = UIController.getSoundtrckrDAO();

		user.setEmail(email.getText());
		user.setPassword(password.getText());
		user.setFirstName(firstName.getText());
		user.setLastName(lastName.getText());

		try {
			// Any reply other than exactly "success" is treated as the server's error text and
			// shown to the user.
			String success = dao.createAccount(user);
			if (!success.equals("success")) {
				TimedMessageBox m = new TimedMessageBox(shell, SWT.ICON_ERROR);
				m.setMessage("Could not create account."
						+ "Server reported the following error: " + success);
				m.open();
				tip.setVisible(false);
				return;

			}
		} catch (IOException e) {
			TimedMessageBox m = new TimedMessageBox(shell, SWT.ICON_ERROR);
			m.setMessage("Could not create account.");
			m.open();
			tip.setVisible(false);
			return;
		}

		// Reached only when the server reports that the account was created.
		UIController.setUser(dao.getUserInfo(user));
		// Saved on the UI thread before the stations screen is shown.
		RMSFacade.addUser(user);
		tip.setVisible(false);
		UIController.showStations();
	}

}
