/*
 * Shows a live camera viewfinder inside the shell and writes a snapshot to a file when the Snap!
 * command is chosen. doLayout creates both commands, opens the capture player and embeds its video
 * output. widgetSelected sends Snap! to takePhoto and every other command to disposing the shell.
 * The player and videoControl fields are set in doLayout and read by takePhoto and deallocate, so
 * doLayout must run before a snapshot can be taken.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class PhotoGalleryUI extends SoundtrckrAbstractUI implements SelectionListener  {

    /**
     * Stays null until doLayout creates the capture player, and deallocate resets it to null after
     * releasing the camera.
     */
    private Player player = null;

    private Command snapCommand;
    /**
     * Remains null if doLayout fails before getControl, which takePhoto treats as having no
     * camera.
     */
    private VideoControl videoControl;

    public PhotoGalleryUI(SoundtrckrMidlet midlet) {
        super(midlet);
    }

    /* (non-Java-doc)
     * @see com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI#doLayout()
     */
    public void doLayout() {
        Command command = new Command(shell, 7, 0);
        command.setText("Exit");
        // The Exit command needs no branch of its own, because widgetSelected treats any widget
        // other than snapCommand as exit.
        command.addSelectionListener(this);

        snapCommand = new Command(shell, 1, 10);
        snapCommand.setText("Snap!");
        snapCommand.addSelectionListener(this);
        snapCommand.setDefaultCommand();

        try {
            player = Manager.createPlayer("capture://video");
            // The player must be realized before getControl is called, or no VideoControl can be
            // obtained.
            player.realize();

            videoControl = (VideoControl) player.getControl("VideoControl");

            // Passing the class name with USE_GUI_PRIMITIVE makes initDisplayMode return the
            // viewfinder as an SWT Control.
            Control swtControl = (Control) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE,
                    Control.class.getName());

            // Reparenting into shell makes the live camera view appear inside this screen.
            swtControl.setParent(shell);

            // The bounds are read after reparenting, so the video is sized to the area the control
            // actually occupies in this shell.
            Rectangle r = swtControl.getBounds();
            videoControl.setDisplaySize(r.width, r.height);
            videoControl.setVisible(true);
            player.start();
        } catch (IOException ex) {
        } catch (MediaException ex) {
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void widgetSelected(SelectionEvent e) {
        // Commands are told apart by identity with the stored snapCommand field.
        if (e.widget == snapCommand) {
            takePhoto();
        } else {
            shell.dispose();
        }
    }

    public void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Saves a snapshot of the camera view as a PNG image.
     */
    private void takePhoto() {
        // Without a camera (doLayout could not open one) there is nothing to snap.
        if (videoControl == null) {
            return;
        }
        try {
            // Passing null asks for the device's default snapshot encoding.
            byte[] snapShot = videoControl.getSnapshot(null);
            if (snapShot == null || snapShot.length == 0) {
                return;
            }

            // The name comes from the current time in milliseconds, so a time of 123456 gives
            // I123456.png. A second snap within the same millisecond names an existing file, and
            // create then throws IOException, which is caught below.
            FileConnection fc = (FileConnection) Connector.open("file:///c:/data/images/I" + System.currentTimeMillis() + ".png", Connector.READ_WRITE);
            // The file must exist before an output stream can be opened on it.
            fc.create();

            OutputStream os = fc.openOutputStream();
            os.write(snapShot);
            os.flush();
            os.close();

            fc.close();
        } catch (MediaException photoError) {
        } catch (IOException ioe) {
        }
    }

    /* (non-Java-doc)
     * @see com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI#deallocate()
     */
    public void deallocate() {
        if (player != null) {
            // Calling deallocate before close releases the camera first, then frees the player.
            player.deallocate();
            player.close();
            player = null;
        }

        white.dispose();
        black.dispose();
        shell.close();
    }

    /* (non-Java-doc)
     * @see com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI#readFile(java.lang.String)
     */
    public Image readFile(String fileName) {
        try {
            FileConnection fc = (FileConnection) Connector.open(fileName, Connector.READ);
            // When the file is missing, only a message is printed and nothing is read.
            if (!fc.exists()) {
                System.out.println("File doesn't exist!");
            } else {
                // fileSize returns a long, which is narrowed to int to size a buffer that a single
                // read call fills.
                int length = (int) fc.fileSize();
                InputStream is = fc.openInputStream();
                byte[] audioData = new byte[length];
                is.read(audioData, 0, length);
            }
        } catch (IOException e) {
            System.out.println("IOException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            System.out.println("IllegalArgumentException: " + e.getMessage());
        }

        // Every path reaches this line, so callers always get null.
        return null;

    }

}
