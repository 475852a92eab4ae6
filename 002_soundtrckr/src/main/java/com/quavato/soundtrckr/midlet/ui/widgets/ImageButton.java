/*
 * Makes an SWT label behave as a two-state image button. The constructor loads a default and a
 * pressed image through UIController.getImage and shows the default. Callers attach mouse
 * listeners and call setPressed to swap the images, and dispose releases the label and both
 * images.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImageButton {
	Label button;
	Image defaultImage;
	Image pressedImage;
	boolean isPressed = false;
	
	/**
	 * Create a label that is an image as well, and can be a button.
	 * @param parent
	 * @param defaultImageName
	 * @param pressedImageName
	 */
	public ImageButton(Shell parent, String defaultImageName, String pressedImageName){
		button = new Label(parent, SWT.CENTER);
		defaultImage = UIController.getImage(defaultImageName);
		button.setImage(defaultImage);
		pressedImage = UIController.getImage(pressedImageName);
	}

	public Label getImageButton(){
		return button;
	}
	
	public void setBounds(int x, int y, int width, int height){
		button.setBounds(x, y, width, height);
	}
	
	public void setPressed(boolean isPressed){
		// The image is replaced only when the state actually changes, so repeated calls with the
		// same value do nothing.
		if (this.isPressed != isPressed){
			this.isPressed = isPressed;
			
			if (this.isPressed){
				button.setImage(pressedImage);
			} else {
				button.setImage(defaultImage);
			}
		}
	}
	
	public void dispose(){
		button.dispose();
		defaultImage.dispose();
		pressedImage.dispose();
	}
	public void addMouseListener(MouseListener l){
		button.addMouseListener(l);
	}
	public void setBackground(Color color){
		button.setBackground(color);
	}
}
