/*
 * Builds the About screen: a header image and a Back button, an image of the about text, then
 * three text rows. The rows show the application name, vendor and version, read from the MIDlet's
 * application properties.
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

	ImageButton back;
	String Version = "1.0.4";
	public AboutUI(SoundtrckrMidlet midlet) {
		super(midlet);
	}

	public void doLayout() {
		int xValue = 0, yValue = 0;

		Label l = new Label(shell, SWT.CENTER);
		
		l.setImage(getImage("About-header.png"));
		l.setBounds(xValue, yValue, 234, 70);
		back = new ImageButton(shell, "Back-about-INACTIVE.png",
				"Back-about-DEPRESSED.png");
		back.setBounds(233, 0, 114, 70);

		back.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {

			}

			// Pressing only shows the pressed image; the screen closes on release in mouseUp.
			public void mouseDown(MouseEvent e) {
				back.setPressed(true);
			}

			public void mouseUp(MouseEvent e) {
				back.setPressed(false);
				close();

			}
		});
		createHeaderEnd();

		l = new Label(shell, SWT.CENTER);
		
		l.setImage(getImage("about-text.png"));
		l.setBounds(20, 100, 320, 371);

		xValue = 20;
		yValue = 480;

		// Rows are 30 high and spaced 50 apart, so they start at y 480, 530 and 580.
		int height = 30;

		Label link = new Label(shell, SWT.LEFT);
		link.setText("Application name:"
				+ getData("MIDlet-Name"));
		link.setBackground(black);
		link.setFont(getFont(6,white));
		link.setBounds(xValue, yValue, 320, height);

		yValue = yValue + 50;

		link = new Label(shell, SWT.LEFT);
		link.setText("Vendor:"
				+ getData("MIDlet-Vendor"));
		link.setBackground(black);
		link.setFont(getFont(6,white));
		link.setBounds(xValue, yValue, 320, height);

		yValue = yValue + 50;

		link = new Label(shell, SWT.LEFT);
		link.setText("Version:"
				+ getData("MIDlet-Version"));
		link.setBackground(black);
		link.setFont(getFont(6,white));
		link.setBounds(xValue, yValue, 320, height);

	}

	/**
	 * Reads the property through the MIDlet held by UIController, not the one passed to the
	 * constructor. For a missing key getAppProperty returns null, which the concatenation above
	 * prints as "null".
	 */
	public String getData(String key) {
		return UIController.getMidlet()
				.getAppProperty(key);
	}

}
