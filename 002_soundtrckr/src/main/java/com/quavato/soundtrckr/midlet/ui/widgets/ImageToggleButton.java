package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Represents an image label that acts like a button, and toggles the image
 * as soon as it is pressed, and then back again.
 */
public class ImageToggleButton {
	Label button;
	Image defaultImage;
	Image pressedImage;
	Image toggleImage;
	Image togglePressedImage;
	/**
	 * currentDefault and currentPressed always point to the pair for the present toggle state;
	 * setPressed reads only these.
	 */
	Image currentPressed;
	Image currentDefault;
	boolean isPressed = false;
	boolean isToggle = false;
	
	/**
	 * The initial state of the button, this will be switched between toggle(true)/nontoggle(false).
	 */
	boolean toggled = false;
	
	/**
	 * Create a label that is an image as well, the first pair of images
	 * is default and pressed images, then the second pair is the toggleimage
	 * and the togglepressed image.
	 * @param parent
	 * @param defaultImageName
	 * @param pressedImageName
	 */
	public ImageToggleButton(Shell parent, String defaultImageName, String pressedImageName){
		button = new Label(parent, SWT.CENTER);
		defaultImage = UIController.getImage(defaultImageName);
		currentDefault = defaultImage; 
		button.setImage(defaultImage);
		pressedImage = UIController.getImage(pressedImageName);
		currentPressed = pressedImage;
	}
	
	public ImageToggleButton(Shell parent, String defaultImageName, String pressedImageName, String toggleImageName,
			String togglePressedImageName){
		// Toggle images are loaded after the base pair; isToggle is true only when this
		// constructor is used.
		this(parent, defaultImageName, pressedImageName);
		toggleImage = UIController.getImage(toggleImageName);
		togglePressedImage = UIController.getImage(togglePressedImageName);
		isToggle = true;
	}
	
	/**
	 * Toggle the state of the button, switching both the default and
	 * pressed images. Does nothing when no toggle images were provided.
	 */
	public void toggleButton(){
		if (!isToggle)
			return;
		
		if (toggled) 
			toggled = false;
		else
			toggled = true;
		
		System.out.println("Toggled is " + toggled);
		if (toggled){
			currentDefault = toggleImage;
			currentPressed = togglePressedImage;
		} else {
			currentDefault = defaultImage;
			currentPressed = pressedImage;
		}
		
		// Shows the new default image even if the button is currently held down; isPressed is not
		// changed.
		button.setImage(currentDefault);
		button.redraw();
	}

	public Label getImageButton(){
		return button;
	}
	
	public void setBounds(int x, int y, int width, int height){
		button.setBounds(x, y, width, height);
	}
	
	public void setPressed(boolean isPressed){
		if (this.isPressed != isPressed){
			this.isPressed = isPressed;
			
			if (this.isPressed){
				button.setImage(currentPressed);
			} else {
				button.setImage(currentDefault);
			}
		}
	}
	
	/**
	 * Only the base pair of images is disposed here; toggleImage and togglePressedImage are not.
	 */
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
