// Stand-in for eSWT org.eclipse.ercp.swt.mobile.ListBoxItem on desktop SWT: the data of one
// ListBox row (heading and detail text and icons).
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.graphics.Image;

public class ListBoxItem {

	String headingText;
	String detailText;
	Image[] headingIcons;
	Image[] detailIcons;

	public ListBoxItem() {
	}

	public String getHeadingText() {
		return headingText;
	}

	public void setHeadingText(String text) {
		headingText = text;
	}

	public String getDetailText() {
		return detailText;
	}

	public void setDetailText(String text) {
		detailText = text;
	}

	public void setHeadingIcons(Image[] icons) {
		headingIcons = icons;
	}

	public void setDetailIcons(Image[] icons) {
		detailIcons = icons;
	}
}
