/*
 * Shows a modal two-button dialog and blocks the caller until the user answers. The caller sets
 * the message and an optional image before open(). open() builds the shell and its widgets, then
 * runs a local event loop until the shell is disposed. It returns the flag that the OK or Cancel
 * listener set just before closing. close(), getFont() and setBackground() all use the shell
 * field, so they only work once open() has created it.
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

public class ConfirmBox extends Dialog {

	private String message = "";

	/**
	 * Starts false, so closing the shell without pressing OK (for example with the title-bar close
	 * button, which disposes it) yields false.
	 */
	boolean confirmed = false;

	private Shell shell;

	private Color backgroundColor;

	private String okText = "OK";

	private String cancelText = "CANCEL";

	private Image image;

	private int imageWidth;

	private int imageHeight;
	
	private int width = 300;

	
	public ConfirmBox(Shell parent, int style) {
		super(parent, style);
	}

	public ConfirmBox(Shell parent, int style, String okLabelText, String cancelLabelText) {
		super(parent, style);
		okText = okLabelText;
		cancelText = cancelLabelText;
	}

	public boolean open() {
		Shell parent = getParent();
		final Shell dialog = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER
				| SWT.APPLICATION_MODAL);
		// The shell must be stored before getFont() is called below, because getFont() reads the
		// font from this field.
		shell = dialog;
		dialog.setText(getText());

		final Color fontColor = new Color(getParent ().getDisplay (), 0, 98, 151);
		backgroundColor = new Color(getParent ().getDisplay (), 255, 255, 255);
		
		// With no image the text starts at (10, 10). With a 50 by 40 image the label sits at (10,
		// 10) and the text moves to x = 10+50+3 = 63 and y = 10+40+3 = 53.
		int offSet = 10;
		int top = 10;
		if(image != null){
			Label lbl = new Label(dialog, SWT.CENTER);
			lbl.setImage(image);
			lbl.setBounds(10, 10, imageWidth, imageHeight);
			offSet = 10+imageWidth+3;
			top = 10+imageHeight+3;
		}
		
		Label lbl = new Label(dialog, SWT.LEFT | SWT.WRAP);
		lbl.setText(message);
		lbl.setFont(getFont(7, backgroundColor));
		// The message area is width - 20 wide, which is 280 with the default width of 300, and it
		// is fixed at 120 pixels tall.
		lbl.setBounds(offSet, top, width - 20, 120);
		
		final Button ok = new Button(dialog, SWT.PUSH);
		ok.setText(okText);
		ok.addSelectionListener(new SelectionListener () {
            public void widgetSelected(SelectionEvent e) {
                confirmed = true;
                close ();
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
        });
	      
		// Both buttons sit at fixed positions at y 150 and are not shifted by the image offsets:
		// OK on the right, Cancel on the left.
		ok.setBounds(190, 150, 100, 40);
		
		
		final Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText(cancelText);
		cancel.addSelectionListener(new SelectionListener () {
            public void widgetSelected(SelectionEvent e) {
                confirmed = false;
                close ();
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
                
            }
        });
	      
		cancel.setBounds(10, 150, 100, 40);
		
		dialog.open();
		Display display = parent.getDisplay();
		// Nested event loop: open() returns only after a button listener or the window close
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		return confirmed;
	}

	public void close(){
		shell.dispose();
	}
	
	public void setMessage(String msg){
		this.message = msg;
	}
	
	public void setImage(Image img, int width, int height){
		this.image = img;
		this.imageHeight = height;
		this.imageWidth = width;
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Copies the first FontData of the shell's font, sets its height to size, and builds a new
	 * Font on the shell's display.
	 */
	public Font getFont(int size, Color color){
		Font f = shell.getFont();
		
		FontData[] allFontData = f.getFontData();
		FontData fd = allFontData[0];
		fd.setHeight(size);
		
		return new Font(shell.getDisplay(), fd);
	}
	
	public void setBackground(Color color){
		shell.setBackground(color);
	}


	
}
