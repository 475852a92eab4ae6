// Stand-in for eSWT org.eclipse.ercp.swt.mobile.Command on desktop SWT: the phone shows commands
// on its softkeys; here each Command is a push button along the bottom edge of the control's
// shell (later commands to the left), and pressing it fires Selection with this Command as the
// event's widget. The default command is the shell's default button (Enter).
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class Command extends Item {

	private Button button;

	/**
	 * type and priority place the command on the phone's softkeys; here only the order of creation
	 * counts.
	 */
	public Command(Control control, int type, int priority) {
		super(control, SWT.NONE);
		Shell shell = control.getShell();
		int n = 0;
		Control[] children = shell.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getData() instanceof Command) n++;
		}
		button = new Button(shell, SWT.PUSH);
		button.setData(this);
		Rectangle area = shell.getClientArea();
		button.setBounds(area.width - 90 * (n + 1), area.height - 30, 90, 30);
		button.moveAbove(null);
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	protected void checkSubclass() {
	}

	public void setText(String text) {
		super.setText(text);
		button.setText(text);
	}

	public void addSelectionListener(final SelectionListener listener) {
		// A null listener throws NullPointerException only when the command fires; eSWT throws
		// IllegalArgumentException at once.
		addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				listener.widgetSelected(new SelectionEvent(e));
			}
		});
	}

	public void setDefaultCommand() {
		button.getShell().setDefaultButton(button);
	}
}
