/*
 * Shows a modal two-button confirmation dialog and reports which button was chosen. A caller sets
 * the title with setText, the text with setMessage and optionally an image with setImage, then
 * calls open(). open() creates a new modal shell, builds colors and widgets, and runs the event
 * loop until that shell is disposed. Each button sets isConfirmed and disposes the shell, which
 * ends the loop, so open() returns true for the OK button and false for the cancel button.
 */
package com.quavato.soundtrckr.midlet.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This class will act as a confirmation message box, a modal dialog, 
 * which will block the actions until user clicks OK/CANCEL.
 */
public class ConfirmBox extends Dialog {
	
	String message = "";
	Shell shell;
	Color blue;
	Color white;
	
	String buttonTextYes = "OK";
	String buttonTextNo = "CANCEL";
	
	/**
	 * Only the button listeners write this flag; if the shell is disposed any other way, open()
	 * returns the value it already held.
	 */
	boolean isConfirmed = false;
	
	Image image;
	int imageWidth;
	int imageHeight;
	
	int height = 300;
	int width = 300;
	
	public ConfirmBox(Shell parent, int style) {
		super (parent, style);
	}
	
	public ConfirmBox(Shell parent, int style, String buttonTextYes, String buttonTextNo) {
		super (parent, style);
		this.buttonTextYes = buttonTextYes;
		this.buttonTextNo = buttonTextNo;
	}
	
	protected void createColors(){
		blue = new Color(this.getParent().getDisplay(), 0, 98, 151); //bg color
		white = new Color(this.getParent().getDisplay(), 255, 255, 255); 
	}
	
	protected void doLayout(){
		int buttonWidth = 100;
		int buttonHeight = 40;
		
		//optional image in top left corner, message is placed after it.
		int x = 10, y = 10;
		// With an image, the message moves both right and down past it plus 3 pixels: a 40x30
		// image puts the message at (53, 43) instead of (10, 10).
		if (image != null){
			Label imageLabel = new Label(shell, SWT.CENTER);
			imageLabel.setImage(image);
			imageLabel.setBounds(x, y, imageWidth, imageHeight);
			
			x += imageWidth+3;
			y += imageHeight+3;
		}
		
		//label of message.
		Label messageLabel = new Label(shell, SWT.LEFT | SWT.WRAP);

		messageLabel.setText(message);
		messageLabel.setFont(getFont(7, white));
		messageLabel.setBounds(x, y, width-20, 120);
				
		//next are cancel/ok buttons.
		Button button_ok = new Button(shell, SWT.PUSH);
		button_ok.setText(buttonTextYes);
		// The flag is set before close() so that, once the shell is disposed and the loop in
		// open() exits, the value it returns is already true.
		button_ok.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			public void widgetSelected(SelectionEvent e) {
				isConfirmed = true;
				close();
			}});
		button_ok.setBounds(190, 150, 
				buttonWidth, buttonHeight);
		
		Button but_cancel = new Button(shell, SWT.PUSH);
		but_cancel.setText(buttonTextNo);
		but_cancel.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {				
			}

			public void widgetSelected(SelectionEvent e) {
				isConfirmed = false;
				close();
			}});
		but_cancel.setBounds(10, 150, buttonWidth, buttonHeight);
	}
	
	public boolean open() {
		Shell parent = getParent();
		// A fresh shell is made on each call, and doLayout and getFont depend on it, so
		// setBackground only has a shell to act on once open() has created it.
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(getText());
		
		createColors();
		doLayout();		
			
		shell.open();
		Display display = parent.getDisplay();
		// Blocks the caller by dispatching events until a button handler disposes the shell.
		while (!shell.isDisposed()) {  
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}      		
	
		return isConfirmed;
	}
	
	public void close(){
		shell.dispose();
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setImage(Image image, int imageWidth, int imageHeight){
		this.image = image;
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
	}
	
	public boolean isConfirmed(){
		return isConfirmed;
	}
	
	/**
	 * @param pixelHeight
	 * @param color
	 * @return
	 */
	public Font getFont(int pixelHeight, Color color){
		FontData data = shell.getFont().getFontData()[0];
		data.setHeight(pixelHeight);
		Font f = new Font(shell.getDisplay(), data);
		return f;
	}
	
	public void setBackground(Color color){
		shell.setBackground(color);
	}
}
