// Stand-in for eSWT org.eclipse.ercp.swt.mobile.TimedMessageBox on desktop SWT: a modal dialog
// with the style's system icon, the title and the message, which closes itself after three
// seconds (or on OK); open() returns when it is gone.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class TimedMessageBox extends Dialog {

	private String message = "";

	public TimedMessageBox(Shell parent, int style) {
		super(parent, style);
	}

	/**
	 * Empty so that SWT's Dialog accepts this subclass.
	 */
	protected void checkSubclass() {
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void open() {
		final Shell dialog = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Display display = dialog.getDisplay();
		dialog.setText(getText());
		dialog.setLayout(new GridLayout(2, false));
		Image icon = display.getSystemImage(getStyle()
				& (SWT.ICON_ERROR | SWT.ICON_INFORMATION | SWT.ICON_QUESTION | SWT.ICON_WARNING | SWT.ICON_WORKING));
		new Label(dialog, SWT.NONE).setImage(icon);
		Label text = new Label(dialog, SWT.WRAP);
		text.setText(getText().length() > 0 ? getText() + "\n\n" + message : message);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 240;
		text.setLayoutData(data);
		Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		ok.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				dialog.close();
			}
		});
		dialog.setDefaultButton(ok);
		dialog.pack();
		Point size = dialog.getSize();
		Rectangle p = getParent().getBounds();
		dialog.setLocation(p.x + (p.width - size.x) / 2, p.y + (p.height - size.y) / 2);
		dialog.open();
		display.timerExec(3000, new Runnable() {
			public void run() {
				if (!dialog.isDisposed()) dialog.close();
			}
		});
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
