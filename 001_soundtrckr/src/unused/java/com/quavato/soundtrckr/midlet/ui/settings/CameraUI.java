/*
 * Shows a live camera view beside Snap and Back buttons, takes a 360 by 360 snapshot, shows it,
 * and writes its bytes to a file on the device. The snapped flag switches what the buttons mean:
 * before a shot they are Snap and Back, after one they are Use and Retake. Use passes the file URL
 * and image to the edit-profile screen when that screen opened this one. Retake hides the still
 * and restarts the preview, and Back returns to profile editing. Closing goes through deallocate,
 * which releases any player and closes the shell.
 */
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

public class CameraUI extends SoundtrckrAbstractUI implements SelectionListener {

	private VideoControl videoControl;
	private Player player = null;

	private String pictureUrl;
	/**
	 * This counter is shared by all instances and only grows; it adds a per-shot number to each
	 * file name after the date parts.
	 */
	private static int photoCounter = 0;

	private Button snapButton;
	private Button backButton;

	/**
	 * This flag is true from a successful snapshot until Use or Retake, and it decides what each
	 * button press means.
	 */
	private boolean snapped = false;
	private Image snapshotImage;
	private Label snapshotLabel;

	public CameraUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	public void doLayout() {

		// enable landscape mode for this UI
		UIController.allowLandscape(true);
		backButton = new Button(this.shell, SWT.PUSH);
		backButton.setText("Back");
		backButton.addSelectionListener(this);

		snapButton = new Button(this.shell, SWT.PUSH);
		snapButton.setText("Snap!");
		snapButton.addSelectionListener(this);

		backButton.setBounds(400, 120, 140, 50);
		snapButton.setBounds(400, 20, 140, 50);

		try {
			// Any IOException or MediaException from here to the start of the player is ignored,
			// which leaves the screen without a live view.
			this.player = Manager.createPlayer("capture://video");
			this.player.realize();

			this.videoControl = (VideoControl) player.getControl("VideoControl");

			// embed the camera view into an eSWT Control
			final Control control = (Control) this.videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, Control.class.getName());
			control.setParent(this.shell);

			Rectangle bounds = control.getBounds();
			// The preview is sized to the embedded control's current bounds.
			videoControl.setDisplaySize(bounds.width, bounds.height);
			this.player.start();

		} catch (IOException e) {
		} catch (MediaException e) {
		}
		// Without a camera there is nothing to snap.
		snapButton.setEnabled(videoControl != null);
	}

	public void close() {
		deallocate();
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	public void widgetSelected(SelectionEvent event) {

		if (event.widget == snapButton) {

			// The same button means Use after a shot and Snap before one.
			if (this.snapped) {
				// user pressed Use
				close();
				this.snapped = false;
				// The picture is passed on only when the edit-profile screen opened this one;
				// otherwise Use just closes.
				if (this.parentUI instanceof EditProfileUI) {
					UIController.showEditProfileWithUpload(this.pictureUrl, this.snapshotImage);
				}
			} else {

				// user pressed Snap
				try {
					// The snapshot is asked for at 360 by 360, the same size as the label that
					// shows it.
					byte[] input = this.videoControl.getSnapshot("width=360&height=360");
					// A null or empty snapshot leaves the screen in Snap mode with nothing
					// written.
					if (input != null && input.length != 0) {
						ByteArrayInputStream bas = new ByteArrayInputStream(input);

						this.snapshotImage = new Image(shell.getDisplay(), bas);

						// The preview stops while the still is laid over it at 0,0.
						this.player.stop();
						this.snapshotLabel = new Label(this.shell, SWT.CENTER);

						this.snapshotLabel.setImage(this.snapshotImage);
						this.snapshotLabel.setBounds(0, 0, 360, 360);

						this.backButton.setText("Retake");
						this.snapButton.setText("Use");
						// snapped is set before the file is written, so a failed write still
						// leaves the Use and Retake state with the still shown.
						this.snapped = true;

						// create the path for the picture
						Calendar date = Calendar.getInstance();
						StringBuffer sb = new StringBuffer();
						sb.append("soundtrckr_profile_");
						// Calendar months count from 0, so with month 2, day 5, second 7 and
						// counter 0 the name is soundtrckr_profile_2570.png.
						sb.append(date.get(Calendar.MONTH));
						sb.append(date.get(Calendar.DATE));
						sb.append(date.get(Calendar.SECOND));
						sb.append(photoCounter++);
						sb.append(".png");

						this.pictureUrl = "file://localhost/E:/Images/Camera/Soundtrckr_Profile_" + sb.toString();

						FileConnection fc = (FileConnection) Connector.open(this.pictureUrl, Connector.READ_WRITE);
						// create throws an IOException if the file already exists, and the catch
						// below only prints it.
						fc.create();

						OutputStream out = fc.openOutputStream();
						out.write(input);
						out.flush();
						out.close();
						fc.close();
						showPicture(this.snapshotImage);
					}

				} catch (MediaException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} else if (this.snapped) {
			// user pressed Retake
			this.snapped = false;
			this.snapshotLabel.dispose();
			this.snapButton.setText("Snap!");
			this.backButton.setText("Back");

			try {
				this.player.start();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
			this.shell.layout();
		} else {
			// just back
			close();
			// Back leaves without a picture and passes null to the edit-profile screen.
			UIController.showEditProfile(null);
		}
	}

	public void deallocate() {
		// The null check skips player cleanup when no player was created or it was already
		// released; the colors are disposed and the shell closed either way.
		if (this.player != null) {
			this.player.deallocate();
			this.player.close();
			this.player = null;
		}
		white.dispose();
		black.dispose();
		this.shell.close();
	}

	public void showPicture(Image image) {
	}

	/**
	 * Opens the file read-only, fills a buffer sized from fileSize, and prints a message for a
	 * missing file or an error; the value returned is null.
	 */
	public Image readFile(String directory) {
		try {
			FileConnection fileConnection = (FileConnection) Connector.open(directory, Connector.READ);
			if (!fileConnection.exists()) {
				System.out.println("File doesn't exist!");
			} else {
				int size = (int) fileConnection.fileSize();

				InputStream is = fileConnection.openInputStream();
				byte[] buffer = new byte[size];
				is.read(buffer, 0, size);
			}
		} catch (IOException ioe) {
			System.out.println("IOException: " + ioe.getMessage());
		} catch (IllegalArgumentException iae) {
			System.out.println("IllegalArgumentException: " + iae.getMessage());
		}

		return null;
	}

	/**
	 * Returns the URL built for the last snapshot, or null before the first one.
	 */
	public String getPicturePath() {
		return this.pictureUrl;
	}

}
