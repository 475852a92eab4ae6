// Stand-in for eSWT org.eclipse.ercp.swt.mobile.TaskTip on desktop SWT: a small window without
// trim, centred over the parent shell, showing the text and, with SWT.INDETERMINATE, a busy bar;
// it is drawn as soon as it is shown.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class TaskTip {

	private Shell parent;
	private Shell tip;
	private Label label;

	public TaskTip(Shell parent, int style) {
		this.parent = parent;
		tip = new Shell(parent, SWT.ON_TOP | SWT.NO_TRIM | SWT.BORDER);
		tip.setLayout(new GridLayout());
		label = new Label(tip, SWT.CENTER | SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if ((style & SWT.INDETERMINATE) != 0) {
			new ProgressBar(tip, SWT.INDETERMINATE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			Point size = tip.computeSize(260, SWT.DEFAULT);
			Rectangle p = parent.getBounds();
			tip.setBounds(p.x + (p.width - size.x) / 2, p.y + (p.height - size.y) / 2, size.x, size.y);
			tip.layout();
		}
		tip.setVisible(visible);
		// The phone draws the tip at once; here pending events are handled so it is drawn before
		// the caller goes on to block the UI thread.
		while (visible && tip.getDisplay().readAndDispatch());
	}
}
