/*
 * Builds an About screen from fixed images and three text lines read from the MIDlet's application
 * properties. doLayout places a header image, a Back button that closes the screen, a body image
 * and three labels below them, and getData supplies each label's value.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.SoundtrckrMidlet;
import com.quavato.soundtrckr.midlet.ui.SoundtrckrAbstractUI;
import com.quavato.soundtrckr.midlet.ui.UIController;
import com.quavato.soundtrckr.midlet.ui.widgets.ImageButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Label;

public class AboutUI extends SoundtrckrAbstractUI {

	ImageButton backButton;
	
    public AboutUI(SoundtrckrMidlet midlet) {
        super(midlet);
    }

    public void doLayout() {
    	
    	Label label = new Label(shell, SWT.CENTER);
    	label.setImage(loadImage("About-header.png"));
    	label.setBounds(0,0,234,70);
    	
    	backButton = new ImageButton(shell,"Back-about-INACTIVE.png","Back-about-DEPRESSED.png");
    	// Starts at x 233, just inside the 234-wide header, and fills the row to x 347.
    	backButton.setBounds(233,0,114,70);
    	backButton.addMouseListener(new MouseListener(){
    		 public void mouseDoubleClick(MouseEvent e) {}
   	         public void mouseDown(MouseEvent e) { 
   	        	 backButton.setPressed(true);
   	        	
   	         }
   	         // The screen closes on release, not on press, after the button is drawn unpressed
   	         // again.
   	         public void mouseUp(MouseEvent e) { 
   	        	 backButton.setPressed(false);
   	        	 close();
   	         }
    	});
    	
    	addHeaderEnd();
    	
    	Label label2 = new Label(shell, SWT.CENTER);
    	label2.setImage(loadImage("about-text.png"));
    	label2.setBounds(20,100,320,371);
    	
    	Label builtLabel = new Label(shell,SWT.LEFT);
    	// If the property is absent, getAppProperty returns null and string concatenation shows it
    	// as "null".
    	builtLabel.setText("Application name:"+getData("MIDlet-Name"));
    	builtLabel.setBackground(black);
    	builtLabel.setFont(this.getFont(6, white));
    	// The three info labels share x, width and font and sit 50 pixels apart, at y 480, 530 and
    	// 580.
    	builtLabel.setBounds(20,480,320,30);
    	
    	Label vendorLabel = new Label(shell,SWT.LEFT);
		vendorLabel.setText("Vendor:"+getData("MIDlet-Vendor"));
		vendorLabel.setBackground(black);
		vendorLabel.setFont(this.getFont(6, white));
		vendorLabel.setBounds(20,530,320,30);
		
		Label versionLabel = new Label(shell,SWT.LEFT);
		versionLabel.setText("Version:"+getData("MIDlet-Version"));
		versionLabel.setBackground(black);
		versionLabel.setFont(this.getFont(6, white));
		versionLabel.setBounds(20,580,320,30);
		

    }
    
    /**
     * Reads the attribute through the MIDlet that UIController returns, not through the
     * constructor's argument.
     */
    public String getData(String key){
    	return UIController.getMidlet().getAppProperty(key);
    }
   

   

}
