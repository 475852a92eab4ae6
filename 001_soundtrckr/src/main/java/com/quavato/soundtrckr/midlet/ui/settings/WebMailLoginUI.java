/*
 * Shows a login form for one of four webmail providers, picked by the type index. doLayout builds
 * the username and password fields, an info label naming the provider, and Cancel and Done
 * buttons. Done calls submit, which adds the provider's domain to the typed username and passes it
 * with the password to UIController.showWebFriends. Cancel only closes the screen. The domains and
 * providers arrays are read by the same type index, so their entries must stay in the order of the
 * GMAIL to AOL constants.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.ercp.swt.mobile.TextExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The Class WebMailLoginUI is responsible for showing the layout for the web mail login
 */
public class WebMailLoginUI extends SoundtrckrAbstractUI {

	/** The type. */
	public int type;

	/** The Constant GMAIL. */
	public static final int GMAIL = 0;

	/** The Constant YAHOO. */
	public static final int YAHOO = 1;

	/** The Constant HOTMAIL. */
	public static final int HOTMAIL = 2;

	/** The Constant AOL. */
	public static final int AOL = 3;

	/** The domains. */
	private String[] domains = { "@gmail.com", "@yahoo.com", "@hotmail.com", "@aol.com" };

	/** The providers. */
	private String[] providers = { "Gmail", "Yahoo", "Hotmail", "AOL" };

	/** The username field. */
	private Text usernameField;

	/** The password field. */
	private TextExtension passwordField;

	/** The cancel button. */
	ImageButton cancelButton;

	/** The done button. */
	ImageButton doneButton;

	/**
	 * Instantiates a new web mail login ui.
	 * @param midlet the midlet
	 */
	public WebMailLoginUI(SoundtrckrMidlet midlet) {
		// type keeps its default of 0, so this screen behaves as the GMAIL screen.
		super(midlet);
	}

	/**
	 * Instantiates a new web mail login ui.
	 * @param midlet the midlet
	 * @param type the type
	 */
	public WebMailLoginUI(SoundtrckrMidlet midlet, int type) {
		super(midlet);
		// type indexes domains in submit and providers in doLayout, so it must be one of the
		// constants 0 to 3. Any other value throws ArrayIndexOutOfBoundsException when the layout
		// is built.
		this.type = type;
	}

	/**
	 * Do layout.
	 */
	public void doLayout() {
		usernameField = new Text(shell, SWT.SINGLE);
		usernameField.setBackground(white);
		usernameField.setFont(getFont(7));
		usernameField.setForeground(black);
		usernameField.setBounds(140, 160, 200, 55);

		passwordField = new TextExtension(shell, SWT.LEFT | SWT.SINGLE | SWT.PASSWORD);
		// The password field starts in the basic Latin character subset named here.
		passwordField.setInitialInputMode(2, "UCB_BASIC_LATIN");
		passwordField.setFont(getFont(7));
		passwordField.setBackground(white);
		passwordField.setForeground(black);
		passwordField.setBounds(140, 225, 200, 55);

		Label info = new Label(shell, SWT.CENTER | SWT.WRAP);
		info.setBackground(black);
		info.setForeground(white);
		info.setFont(getFont(8));
		// The provider name comes from type, for example YAHOO gives "Please enter your Yahoo
		// username and password".
		info.setText("Please enter your " + providers[type] + " username and password");
		info.setBounds(40, 40, 250, 100);

		Label usernameLabel = new Label(shell, SWT.CENTER);
		usernameLabel.setBackground(black);
		usernameLabel.setForeground(white);
		usernameLabel.setFont(getFont(7));
		usernameLabel.setText("Username");
		usernameLabel.setBounds(10, 160, 110, 55);

		Label passwordLabel = new Label(shell, SWT.CENTER);
		passwordLabel.setBackground(black);
		passwordLabel.setForeground(white);
		passwordLabel.setFont(getFont(7));
		passwordLabel.setText("Password");
		passwordLabel.setBounds(10, 225, 110, 55);

		cancelButton = new ImageButton(shell, "Cancel-weblogin-INACTIVE.png", "Cancel-weblogin-DEPRESSED.png");
		cancelButton.setBackground(black);
		cancelButton.setBounds(10, 400, 164, 58);
		cancelButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				System.err.println("Mouse Double");
			}

			public void mouseDown(MouseEvent e) {
				cancelButton.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				cancelButton.setPressed(false);
				// Cancel closes without calling submit, so nothing is sent and no other screen is
				// shown from here.
				close();
			}
		});

		doneButton = new ImageButton(shell, "Done-weblogin-INACTIVE.png", "Done-weblogin-DEPRESSED.png");
		doneButton.setBounds(185, 400, 164, 58);
		doneButton.setBackground(black);
		doneButton.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				System.err.println("Mouse Double");
			}

			public void mouseDown(MouseEvent e) {
				doneButton.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				doneButton.setPressed(false);
				// submit does not close this screen itself; the Done handler only releases the
				// button and submits.
				submit();
			}
		});
	}

	/**
	 * Submit.
	 */
	protected final void submit() {
		String username = usernameField.getText() + domains[type];
		String password = passwordField.getText();
		UIController.showWebFriends(last, username, password);
	}
}
