// Stand-in for eSWT org.eclipse.ercp.swt.mobile.QueryDialog on desktop SWT: a modal dialog with
// the prompt, a text field holding the default value, OK and Cancel. open() returns the text on
// OK and null on Cancel or close.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;

public class QueryDialog extends Dialog {

	private String prompt = "";
	private String value = "";
	private String result;

	/**
	 * queryType picks the phone's input kind (text, number, ...); here it is always plain text.
	 */
	public QueryDialog(Shell parent, int style, int queryType) {
		super(parent, style);
	}

	protected void checkSubclass() {
	}

	public void setPromptText(String promptText, String defaultValue) {
		prompt = promptText;
		value = defaultValue;
	}

	public String open() {
		final Shell dialog = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Display display = dialog.getDisplay();
		dialog.setText(getText());
		dialog.setLayout(new GridLayout(2, true));
		Label label = new Label(dialog, SWT.WRAP);
		label.setText(prompt);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.widthHint = 260;
		label.setLayoutData(data);
		final Text text = new Text(dialog, SWT.SINGLE | SWT.BORDER);
		text.setText(value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Listener close = new Listener() {
			public void handleEvent(Event e) {
				result = e.widget == ok ? text.getText() : null;
				dialog.close();
			}
		};
		ok.addListener(SWT.Selection, close);
		cancel.addListener(SWT.Selection, close);
		dialog.setDefaultButton(ok);
		dialog.pack();
		Point size = dialog.getSize();
		Rectangle p = getParent().getBounds();
		dialog.setLocation(p.x + (p.width - size.x) / 2, p.y + (p.height - size.y) / 2);
		result = null;
		dialog.open();
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return result;
	}
}
