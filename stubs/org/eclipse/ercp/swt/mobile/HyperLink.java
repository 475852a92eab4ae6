// Stand-in for eSWT org.eclipse.ercp.swt.mobile.HyperLink on desktop SWT: a Link showing the text
// as a link. Activating it fires Selection; the phone would open the browser, here the link is
// only printed, since nothing may contact other hosts.
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class HyperLink extends Link {

	private String text = "";

	public HyperLink(Composite parent, int style, int format) {
		// Unlike eSWT, format (URL, EMAIL, PHONE) is ignored.
		super(parent, style);
		addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				System.out.println("HyperLink activated: " + text);
			}
		});
	}

	protected void checkSubclass() {
	}

	public void setText(String text) {
		this.text = text;
		super.setText("<a>" + text + "</a>");
	}
}
