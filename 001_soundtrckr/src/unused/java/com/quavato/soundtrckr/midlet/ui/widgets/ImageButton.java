/*
 * Makes an SWT Label act as a two-state image button. The label shows the normal image and
 * switches to the pressed image through setPressed(true). Both images are loaded by name through
 * UIController.getImage. Mouse listeners, bounds and background are passed straight to the label,
 * and dispose() releases the label and both images.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ImageButton{

	private Label label;
	
	private Image normalImage;

	private Image pressedImage;
	
	private boolean pressed = false;
	
	public ImageButton(Shell parent, String image, String pressedImageName){
		label = new Label(parent, SWT.CENTER);
		normalImage = UIController.getImage(image);
		label.setImage(normalImage);
		pressedImage = UIController.getImage(pressedImageName);
	}
	
	public Label getImageButton(){
		return label;
	}
	
	public void setBounds(int x, int y, int width, int height){
		label.setBounds(x, y, width, height);
	}

	public void setPressed(boolean pressed) {
		// A call that repeats the current state returns early, so the image is set only when the
		// state really changes.
		if(this.pressed == pressed){
			return;
		}
		this.pressed = pressed;
		if(this.pressed){
			label.setImage(pressedImage);
			return;
		}
		label.setImage(normalImage);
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
