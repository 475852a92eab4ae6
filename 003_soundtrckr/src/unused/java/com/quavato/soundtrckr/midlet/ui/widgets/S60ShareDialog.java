/*
 * Shows a modal share menu for a station and song, with one button per way of sharing. open
 * creates a borderless shell, builds the buttons with doLayout and runs the event loop until close
 * disposes the shell. Email and Soundtracker buttons are always added. Twitter and Facebook
 * buttons are added only when TwitterConnection and FacebookFacade report a connection at layout
 * time, and Cancel comes last. A chosen option hands the station to UIController,
 * TwitterConnection or FacebookFacade.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.data.Song;
import com.quavato.soundtrckr.data.Station;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.util.FacebookFacade;
import com.quavato.soundtrckr.webservices.connectivity.TwitterConnection;

import org.eclipse.ercp.swt.mobile.TimedMessageBox;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class S60ShareDialog extends Dialog {
    String message = "";
    boolean isConfirmed = false;
    Color blue;
    Color white;

    /**
     * Created in open; doLayout, close and the font and background helpers all need it to exist
     * first.
     */
    Shell shell;
    Station station;
    Song song;
    
	int height = 460;
	int width = 170;
	
    public S60ShareDialog(Shell parent, int style, Song theSong, Station s) {
        super (parent, style);
        song = theSong;
        station = s;
    }
    
    /**
     * Uses the parent's display, so it relies on the constructor having set the parent; each call
     * allocates new Color objects.
     */
    protected void createColors() {
    	blue = new Color(getParent().getDisplay(), 0, 98, 151);
        white = new Color(getParent().getDisplay(), 255, 255, 255);
    }
    
    protected void doLayout() {

    	// The default spacing fits four rows: with one service connected, buttons start at y=10,
    	// 75, 140 and 205, and Cancel ends at 260.
    	int side = 20, top = 10, width = 320, height = 55, vspace = 65;
    	
    	// If both Twitter and Facebook support exist, then smaller height is necessary
    	if (TwitterConnection.isConnected() && FacebookFacade.hasAccess()) {
    		// With five rows the tops become 5, 58, 111, 164 and 217, so Cancel ends at 262, about
    		// the same total height as four rows.
    		top = 5;
        	height = 45;
        	vspace = 53;
        	
        }
    	
    	this.setText("Share Menu");
    	
    	Button sendEmailButton = new Button(shell, SWT.PUSH);
    	sendEmailButton.setText("Share by Email");
    	sendEmailButton.addSelectionListener(new SelectionListener() {
    		
    		public void widgetDefaultSelected(SelectionEvent arg0) { }

    		public void widgetSelected(SelectionEvent arg0) {
        		// Disposing the shell lets the loop in open finish once this listener returns; the
        		// station is then passed on for emailing.
        		close();
        		UIController.sendStationEmail(station);
    		}
    	});
    	sendEmailButton.setBounds(side, top, width, height);
    	
    	top += vspace;
    	
    	// Send invite to friend
    	// ---
    	Button soundtrcker = new Button(shell, SWT.PUSH);
    	soundtrcker.setText("Share on Soundtracker");
    	soundtrcker.addSelectionListener(new SelectionListener() {
    		
    		public void widgetDefaultSelected(SelectionEvent arg0) { }

    		public void widgetSelected(SelectionEvent arg0) {
        		close();
        		UIController.showShareUI(station);
    		}
    	});
    	soundtrcker.setBounds(side, top, width, height);
    	
    	top += vspace;

        // Decided once at layout; if Twitter disconnects later, the button stays and the check
        // inside the listener handles it.
        if (TwitterConnection.isConnected()) {
        	// Send message to Twitter
        	// ---
        	Button twitter = new Button(shell, SWT.PUSH);
        	twitter.setText("Share on Twitter");
        	twitter.addSelectionListener(new SelectionListener() {
        		
        		public void widgetDefaultSelected(SelectionEvent arg0) {}

        		public void widgetSelected(SelectionEvent arg0) {
        			// Connection is checked again at click time; on failure an information box
        			// appears and the dialog stays open.
        			if (!TwitterConnection.isConnected()) {
				        TimedMessageBox errorMsg = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
				        errorMsg.setMessage("You must first connect to Twitter in Settings.");
				        errorMsg.open();
                		return;
					}
        			
        			// The text built from the station and the song's artist is shown for
        			// confirmation before shareSation is called with the same station and artist.
        			String statusMessage = TwitterConnection.createShareMessage(station, song.getArtist());

        			ConfirmBox confirmNew = new ConfirmBox(shell, SWT.NONE);
        			confirmNew.setText("Post Twitter Status");
        			confirmNew.setMessage("Do you want to post the status \"" + statusMessage + "\" on Twitter?");
        			if (confirmNew.open()) {
        				TwitterConnection.shareSation(station, song.getArtist());
        			}
            		// Closes whether or not the post was confirmed.
            		close();
        		}

        	});
        	twitter.setBounds(side, top, width, height);
        	
        	top += vspace;
        }
        
        if (FacebookFacade.hasAccess()) {
	    	// Share on Facebook
	    	// ---
	    	Button facebook = new Button(shell, SWT.PUSH);
	    	facebook.setText("Share on Facebook");
	    	facebook.addSelectionListener(new SelectionListener() {
	    		
	    		public void widgetDefaultSelected(SelectionEvent arg0) {}

	    		public void widgetSelected(SelectionEvent arg0) {
	    			if (!FacebookFacade.hasAccess()) {
				        TimedMessageBox errorMsg = new TimedMessageBox(shell, SWT.ICON_INFORMATION);
				        errorMsg.setMessage("You must first connect to Facebook in Settings.");
				        errorMsg.open();
	        		    return;
					}
	    			
        			ConfirmBox confirmNew = new ConfirmBox(shell, SWT.NONE);
        			confirmNew.setText("Post Facebook Status");
        			confirmNew.setMessage("Do you want to post the soundtracker status on Facebook?");
        			if (confirmNew.open()) {
        				// statusPost builds its artist list from the recent-songs stack, not from
        				// this dialog's song; the analytics event is logged only when a post was
        				// confirmed.
        				FacebookFacade.statusPost(station);
        				UIController.logGoogleAnalytics("share", "shareFacebook", "");
        			}
	            	close();
	    		}

	    	});
	    	
	    	facebook.setBounds(side, top, width, height);

	    	top += vspace;
        }
        
    	// Cancel
    	// ---
    	Button cancelButton = new Button(shell, SWT.PUSH);
    	cancelButton.setText("Cancel");
    	cancelButton.addSelectionListener(new SelectionListener() {
    		
    		public void widgetDefaultSelected(SelectionEvent arg0) { }

    		public void widgetSelected(SelectionEvent arg0) {
        		close();
    		}
    	});
    	cancelButton.setBounds(side, top, 320, height);
    	
    }
            
    public boolean open() {
        Shell parent = getParent();
        // Application-modal and without trim, so input to the parent is blocked while the menu is
        // open.
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.NO_TRIM);
        shell.setText(getText());
        
        createColors(); //add image and colors
        doLayout();
        
        shell.open();
        Display display = parent.getDisplay();
        
        // Blocks the caller, sleeping when no events are queued, until a button listener calls
        // close().
        while (!shell.isDisposed()){
            if (!display.readAndDispatch())display.sleep();
        } 
        return this.isConfirmed();
    }
    
    
    public void close() {
    	shell.dispose();
    }
    
    public void setMessage(String mess){
         message = mess;
    }
    
    public boolean isConfirmed() {
        return isConfirmed; 
    }

    /**
     * Constructs a <code>Font</code> based on the default font from a <code>Shell</code> object.
     * @param fontHeight
     * @return
     */
    public Font getFont(int fontHeight, Color color) {
    	// Copies the first FontData of the shell's current font and changes only its height; each
    	// call creates a new Font on the shell's display.
    	FontData fontData = shell.getFont().getFontData()[0];
    	fontData.setHeight(fontHeight);
        return new Font(shell.getDisplay(), fontData);
    }

    /**
     * Sets the background color of the <code>Dialog</code>.
     * @param color
     */
    public void setBackground(Color color) {
    	shell.setBackground(color);
    }

}
