package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderItem extends Label {
	public HeaderItem(final String text) {
		super(text);
		focusable = true;
		// Headers are drawn to the menu width rather than the full screen width.
		screenWidth = getMenuWidth();
	}

	public void paint(final Graphics g) {
		fillBackground(g);
		super.paint(g);
	}
}
