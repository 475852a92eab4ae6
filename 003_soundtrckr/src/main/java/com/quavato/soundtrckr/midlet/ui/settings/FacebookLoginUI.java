package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.facebook.widget.ILoginPageListener;
import com.quavato.soundtrckr.facebook.widget.LoginPage;
import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;
import com.quavato.soundtrckr.util.FacebookFacade;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;

/**
 * Connects Soundtrckr to Facebook: shows Facebook's login page and stores the access token it
 * yields.
 */
public class FacebookLoginUI extends SoundtrckrAbstractUI implements ILoginPageListener {

	static final String APP_ID = "soundtrckr";
	static final String APP_SECRET = "soundtrckr-secret";
	static final String REDIRECT_PATH = "/connect/login_success.html";

	ImageButton back;
	LoginPage loginPage;

	public FacebookLoginUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	/**
	 * Header with the back button, then the login page filling the rest of the screen.
	 */
	public void doLayout() {
		Label headerLabel = new Label(shell, SWT.CENTER);
		headerLabel.setImage(getImage("Settings-header.png"));
		headerLabel.setBounds(0, 0, 235, 70);

		back = new ImageButton(shell, "Back-button-INACTIVE.png", "Back-button-DEPRESSED.png");
		// The back button starts at x 234, inside the 235-wide header, so the two share one column
		// of pixels.
		back.setBounds(234, 0, 113, 70);
		back.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}
			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
			}
			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				// last is the screen to return to. Settings are shown before this screen closes.
				UIController.showSettings(last);
				close();
			}
		});

		createHeaderEnd();

		// The redirect URI is a page of the same Facebook base; LoginPage watches for it.
		loginPage = new LoginPage(shell, SWT.NONE, APP_ID, APP_SECRET,
				UIController.getMidlet().getAppProperty("facebook-url") + REDIRECT_PATH);
		// Fills the space below the 70-pixel header: 70 + 570 = 640 pixels high and 360 wide.
		loginPage.setBounds(0, 70, 360, 570);
		loginPage.addLoginListener(this);
	}

	/**
	 * Only the token callback completes a login here. A bare code is ignored.
	 */
	public void onLogin(String code) {
	}

	public void onAuthorize(String token) {
		// A null token is turned into a failure, so the user still gets a message and returns to
		// settings.
		if (token == null) {
			onFail("error_access_token", "No access token in the reply.");
			return;
		}
		// The token is stored before done() posts the message and closes the screen.
		FacebookFacade.setToken(token);
		done("Facebook", "You are now connected to Facebook.", SWT.ICON_INFORMATION);
	}

	public void onFail(String error, String description) {
		// When both are given, the description is shown in place of the error code.
		done("Facebook Error", "Facebook login did not succeed: " + (description != null ? description : error), SWT.ICON_ERROR);
	}

	public void onAccessDenied(String description) {
		done("Facebook", "Soundtrckr was not allowed to connect to Facebook.", SWT.ICON_WARNING);
	}

	/**
	 * LoginPage reports from inside a browser event, so the message and the return to settings
	 * run after it.
	 */
	protected void done(final String title, final String message, final int icon) {
		UIController.executeInUIThread(new Runnable() {
			public void run() {
				TimedMessageBox box = new TimedMessageBox(shell, icon);
				box.setText(title);
				box.setMessage(message);
				box.open();
				UIController.showSettings(last);
				close();
			}
		});
	}
}
