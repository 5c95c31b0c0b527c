/*
 * A blank row of fixed height, two pixels by default, that paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpacerItem extends BaseItem {
	public SpacerItem(int height) {
		itemHeight = height;
	}

	public SpacerItem() {
		this(2);
	}

	public void paint(Graphics g) {
	}
}
