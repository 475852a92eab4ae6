// Stand-in for eSWT org.eclipse.ercp.swt.mobile.ListBox on desktop SWT: a Canvas drawing one row
// per ListBoxItem (heading icons, heading and detail text, detail icons on the right). A click
// selects the row (SINGLE) or toggles it (MULTI) and fires Selection; Enter fires DefaultSelection
// for the focused row. Setting a new data model clears the selection.
package org.eclipse.ercp.swt.mobile;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class ListBox extends Canvas {

	/** Largest icon side; bigger icons are scaled down to fit. */
	private static final int ICON = 48;

	private ListBoxItem[] items = new ListBoxItem[0];
	private boolean[] selected = new boolean[0];
	private boolean multi;
	private int focus = -1;
	private int top;
	private int rowHeight = ICON + 8;
	/** The Listener that addSelectionListener made for each SelectionListener. */
	private final Hashtable typedListeners = new Hashtable();

	/**
	 * layoutStyle picks the phone's row layout; here every row shows whatever the item holds.
	 */
	public ListBox(Composite parent, int style, int layoutStyle) {
		super(parent, SWT.DOUBLE_BUFFERED | (style & (SWT.V_SCROLL | SWT.BORDER)));
		multi = (style & SWT.MULTI) != 0;
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint:
					paint(e.gc);
					break;
				case SWT.Resize:
					updateScroll();
					break;
				case SWT.Selection:
					top = getVerticalBar().getSelection();
					redraw();
					break;
				case SWT.MouseDown:
					int row = (e.y + top) / rowHeight;
					if (e.button == 1 && e.y >= 0 && row < items.length && items[row] != null) {
						setFocus();
						click(row);
					}
					break;
				case SWT.Traverse:
					if (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ARROW_NEXT
							|| e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
						e.doit = false;
					}
					break;
				case SWT.KeyDown:
					key(e);
					break;
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.Resize, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.Traverse, listener);
		addListener(SWT.KeyDown, listener);
		if (getVerticalBar() != null) {
			getVerticalBar().addListener(SWT.Selection, listener);
		}
	}

	public void addSelectionListener(final SelectionListener listener) {
		// A null listener throws NullPointerException from the Hashtable put, after both listeners
		// are added; eSWT throws IllegalArgumentException.
		Listener typed = new Listener() {
			public void handleEvent(Event e) {
				if (e.type == SWT.Selection) {
					listener.widgetSelected(new SelectionEvent(e));
				} else {
					listener.widgetDefaultSelected(new SelectionEvent(e));
				}
			}
		};
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
		typedListeners.put(listener, typed);
	}

	public void removeSelectionListener(SelectionListener listener) {
		Listener typed = (Listener) typedListeners.remove(listener);
		if (typed != null) {
			removeListener(SWT.Selection, typed);
			removeListener(SWT.DefaultSelection, typed);
		}
	}

	public void setDataModel(ListBoxItem[] items) {
		this.items = items;
		selected = new boolean[items.length];
		if (focus >= items.length) {
			focus = items.length - 1;
		}
		updateScroll();
		redraw();
	}

	public int[] getSelectionIndices() {
		int n = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) n++;
		}
		int[] indices = new int[n];
		n = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) indices[n++] = i;
		}
		return indices;
	}

	public int getFocusIndex() {
		return focus;
	}

	public void deselectAll() {
		selected = new boolean[items.length];
		redraw();
	}

	private void click(int row) {
		if (multi) {
			selected[row] = !selected[row];
		} else {
			selected = new boolean[items.length];
			selected[row] = true;
		}
		focus = row;
		redraw();
		notifyListeners(SWT.Selection, new Event());
	}

	private void key(Event e) {
		if (e.keyCode == SWT.ARROW_UP && focus > 0) {
			showRow(focus - 1);
		} else if (e.keyCode == SWT.ARROW_DOWN && focus < items.length - 1) {
			showRow(focus + 1);
		} else if (e.character == ' ' && focus >= 0) {
			click(focus);
		} else if ((e.character == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && focus >= 0) {
			if (!selected[focus]) {
				if (!multi) selected = new boolean[items.length];
				selected[focus] = true;
				redraw();
			}
			notifyListeners(SWT.DefaultSelection, new Event());
		}
	}

	private void showRow(int row) {
		focus = row;
		int page = getClientArea().height;
		if (row * rowHeight < top) {
			top = row * rowHeight;
		} else if ((row + 1) * rowHeight > top + page) {
			top = (row + 1) * rowHeight - page;
		}
		updateScroll();
		redraw();
	}

	private void updateScroll() {
		int page = Math.max(1, getClientArea().height);
		int total = items.length * rowHeight;
		top = Math.max(0, Math.min(top, total - page));
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.setValues(top, 0, Math.max(total, page), page, rowHeight, page);
		}
	}

	private void paint(GC gc) {
		int fontHeight = gc.getFontMetrics().getHeight();
		if (Math.max(ICON, 2 * fontHeight) + 8 != rowHeight) {
			rowHeight = Math.max(ICON, 2 * fontHeight) + 8;
			updateScroll();
		}
		Rectangle area = getClientArea();
		RGB bg = getBackground().getRGB();
		Color text = getDisplay().getSystemColor(
				bg.red + bg.green + bg.blue < 384 ? SWT.COLOR_WHITE : SWT.COLOR_BLACK);
		for (int i = top / rowHeight; i < items.length && i * rowHeight - top < area.height; i++) {
			ListBoxItem item = items[i];
			int y = i * rowHeight - top;
			if (item == null) continue;
			gc.setForeground(text);
			if (selected[i]) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.fillRectangle(0, y, area.width, rowHeight);
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			}
			if (i == focus) {
				gc.drawFocus(0, y, area.width, rowHeight);
			}
			int x = 4;
			for (int k = 0; item.headingIcons != null && k < item.headingIcons.length; k++) {
				x += drawIcon(gc, item.headingIcons[k], x, y) + 4;
			}
			int right = area.width - 4;
			for (int k = 0; item.detailIcons != null && k < item.detailIcons.length; k++) {
				right -= fit(item.detailIcons[k]).x;
				drawIcon(gc, item.detailIcons[k], right, y);
				right -= 4;
			}
			gc.setClipping(x, y, Math.max(0, right - x), rowHeight);
			if (item.headingText != null && item.detailText != null) {
				gc.drawString(item.headingText, x, y + rowHeight / 2 - fontHeight, true);
				gc.drawString(item.detailText, x, y + rowHeight / 2, true);
			} else if (item.headingText != null || item.detailText != null) {
				gc.drawString(item.headingText != null ? item.headingText : item.detailText, x,
						y + (rowHeight - fontHeight) / 2, true);
			}
			gc.setClipping((Rectangle) null);
		}
	}

	/** Size an icon is drawn at: its own, or scaled down to fit ICON x ICON. */
	private Point fit(Image image) {
		if (image == null || image.isDisposed()) return new Point(0, 0);
		Rectangle b = image.getBounds();
		if (b.width <= ICON && b.height <= ICON) return new Point(b.width, b.height);
		if (b.width >= b.height) return new Point(ICON, b.height * ICON / b.width);
		return new Point(b.width * ICON / b.height, ICON);
	}

	/** Draws an icon vertically centred in the row at x; returns the width drawn. */
	private int drawIcon(GC gc, Image image, int x, int y) {
		Point size = fit(image);
		if (size.x == 0) return 0;
		Rectangle b = image.getBounds();
		gc.drawImage(image, 0, 0, b.width, b.height, x, y + (rowHeight - size.y) / 2, size.x, size.y);
		return size.x;
	}
}
