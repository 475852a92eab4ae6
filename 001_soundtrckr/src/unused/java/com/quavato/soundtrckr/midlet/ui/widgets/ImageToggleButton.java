/*
 * Works as an image button label whose images can also switch between two sets. The three-argument
 * constructor loads only a normal and a pressed image, and toggleButton() then does nothing. The
 * five-argument constructor also loads a toggled pair and enables toggling. toggleButton() flips
 * the state and points currentImage and currentPressedImage at the matching pair, and setPressed
 * shows whichever pair is current.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImageToggleButton{

	private Label label;
	
	private Image normalImage;

	private Image pressedImage;
	
	private Image toggledImage;
	
	private Image toggledPressedImage;
	
	/**
	 * currentImage and currentPressedImage always hold the images of the active set, and
	 * setPressed reads only these two.
	 */
	private Image currentPressedImage;
	
	private Image currentImage;
	
	private boolean pressed = false;
	
	private boolean toggleable = false;
	
	private boolean toggled = false;
	
	public ImageToggleButton(Shell parent, String image, String pressedImageName){
		label = new Label(parent, SWT.CENTER);
		normalImage = UIController.getImage(image);
		currentImage = normalImage;
		label.setImage(normalImage);
		pressedImage = UIController.getImage(pressedImageName);
		currentPressedImage = pressedImage;
	}
	
	public ImageToggleButton(Shell parent, String normal, String pressed, String toggleNormal, String togglePressed){
		// Delegates first, so the label and the normal and pressed images exist before the toggled
		// pair is loaded.
		this(parent, normal, pressed);
		toggledImage = UIController.getImage(toggleNormal);
		toggledPressedImage = UIController.getImage(togglePressed);
		toggleable = true;
	}


	
	public void toggleButton(){
		if(!toggleable){
			return;
		}
		
		if(toggled){
			toggled = false;
		}else{
			toggled = true;
		}
		
		System.out.println("Toggled is "+toggled);
		
		// Toggled selects the toggled pair, and untoggled goes back to the pair loaded by the
		// first constructor.
		if(toggled){
			currentImage = toggledImage;
			currentPressedImage = toggledPressedImage;
		}else{
			currentImage = normalImage;
			currentPressedImage = pressedImage;
		}
		
		// Shows the unpressed image of the new set at once. The pressed flag is left unchanged.
		label.setImage(currentImage);
		label.redraw();
	}
	
	public Label getImageButton(){
		return label;
	}
	
	public void setBounds(int x, int y, int width, int height){
		label.setBounds(x, y, width, height);
	}

	public void setPressed(boolean pressed) {
		if(this.pressed == pressed){
			return;
		}
		this.pressed = pressed;
		if(this.pressed){
			label.setImage(currentPressedImage);
			return;
		}
		label.setImage(currentImage);
	}
	
	public void dispose(){
		label.dispose();
		normalImage.dispose();
		pressedImage.dispose();
	}
	
	public void addMouseListener(MouseListener listener){
		label.addMouseListener(listener);
	}
	
	public void setBackground(Color color){
		label.setBackground(color);
	}
	
	
	
	
}
