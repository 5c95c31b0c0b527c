/*
 * A popup list drawn against the right screen edge. It is filled either from the stored search
 * history or with four fixed actions placed beside a given area. The highlighted entry is
 * items[scroll + selected]: selected moves within the visible rows, and scroll shifts the window
 * once selected reaches either end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Context menu popup
public final class ContextMenu {
	private int itemWidth;
	private int visibleRows; // # of visible rows
	private int itemsHeight; // menu height

	public int selected; // currently selected position
	public int scroll; // scroll offset

	private int top;
	int count; // number of entries
	String[] items; // menu entries
	boolean visible = false;

	public ContextMenu(int y) {
		top = y + TvCanvas.barHeight;
		reload();
	}

	public ContextMenu(int y, int h) {
		count = 4;
		items = new String[] { "в избранное", "в напоминание", "2 в одном", "очистить" };
		itemWidth = TvCanvas.measureLongest(items) + 4;
		layout();
		int below = y + h;
		// Opens below y + h when it ends above screenHeight - 5, otherwise above y with a 2-pixel
		// gap.
		top = (below + itemsHeight < TvCanvas.screenHeight - 5) ? below : y - itemsHeight - 2;
		scroll = 0;
		selected = 0;
		visible = true;
	}

	void reload() {
		// Stays hidden and keeps the previous items when no history exists.
		visible = false;
		if (TvCanvas.searchHistory != null) {
			items = TvCanvas.searchHistory;
			count = items.length;
			itemWidth = TvCanvas.measureLongest(items) + 4;
			layout();
			scroll = 0;
			selected = 0;
			visible = true;
		}
	}

	public final void paint(Graphics g) {
		if (visible) {
			// draw items
			int px = TvCanvas.screenWidth - 5 - itemWidth;
			g.setColor(255, 255, 255);
			g.fillRect(px, top + 1, itemWidth, itemsHeight);
			g.setColor(0, 0, 0);
			g.drawRect(px, top + 1, itemWidth, itemsHeight);

			g.setColor(255, 100, 100);
			g.fillRect(px + 1, top + 2 + (TvCanvas.font.getHeight() + 1) * selected, itemWidth - 1, TvCanvas.font.getHeight() + 1);

			g.setColor(0);
			int py = top + 2;
			for (int i = 0; i < visibleRows; ++i, py += TvCanvas.font.getHeight() + 1) {
				TvCanvas.drawText(g, items[i + scroll], px + 3, py);
			}
		}
	}

	public final boolean moveUp() {
		if (selected - 1 >= 0) {
			--selected;
		} else if (scroll + selected - 1 >= 0) {
			--scroll;
		}
		return true;
	}

	public final boolean moveDown() {
		if (selected + 1 < visibleRows) {
			++selected;
		} else if (selected + scroll + 1 < count) {
			++scroll;
		}
		return true;
	}

	private void layout() {
		int h = count * (TvCanvas.font.getHeight() + 1);
		// Height is capped at two thirds of the screen. A screen of 160 and a font of 11 give a
		// cap of 107, which is 8 rows of 12 and an itemsHeight of 97.
		int maxH = TvCanvas.screenHeight - TvCanvas.screenHeight / 3;
		if (h > maxH) {
			visibleRows = maxH / (TvCanvas.font.getHeight() + 1);
			itemsHeight = visibleRows * (TvCanvas.font.getHeight() + 1) + 1;
		} else {
			visibleRows = count;
			itemsHeight = h + 1;
		}
	}
}
