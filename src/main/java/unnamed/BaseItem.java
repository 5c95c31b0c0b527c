/*
 * Base for list rows: it holds a row's position, height, colours and focus state, and offers
 * drawing helpers that hand text measuring and drawing to TvCanvas. Subclasses set itemHeight
 * through setHeightMode or sizeForRows in their constructors and override paint and handleKey. The
 * list places each row by setting top. The static engine must be set before any constructor calls
 * setHeightMode or getMenuWidth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseItem {
	public static final int selectKey = TvCanvas.keySelect;
	/**
	 * Shared by all items: it holds the x of the last text drawn by drawText.
	 */
	private static int textX = 18;
	public final int lineHeight = TvCanvas.font.getHeight();
	public int padding = 0;
	public int itemHeight = 0;
	/**
	 * Copied from ItemList when the item is built, so later changes there do not reach existing
	 * items.
	 */
	public int screenWidth = ItemList.screenWidth;
	public int screenHeight = ItemList.screenHeight;
	public int background = 0xF3F7FD;
	private int focusBackground = 0x9F9BFD;
	public boolean focusable = false;
	public int top = 0;
	protected boolean enabled = false;
	private boolean focused = false;
	public static TvCanvas engine;
	/**
	 * Whether reminders are on is fixed at class load and is not recomputed afterwards.
	 */
	public static boolean remindersOn = (TvCanvas.pimSupported && TvCanvas.remindersEnabled);


	public final int getItemHeight() {
		return itemHeight;
	}

	public final boolean isFocused() {
		return focused;
	}

	protected final int getMenuWidth() {
		return engine.menuWidth;
	}
	/**
	 * Returns whether the key was consumed; the base row consumes none.
	 */
	protected boolean handleKey(int key) {
		return false;
	}
	public void paint(Graphics g) {
	}

	/**
	 * Unfocusable items ignore focus and blur, so they never take the focus colour.
	 */
	public final void focus() {
		if (focusable) {
			focused = true;
		}
	}
	public final void blur() {
		if (focusable) {
			focused = false;
		}
	}

	private int currentColor() {
		return focused ? focusBackground : background;
	}
	protected final void fillBackground(Graphics g) {
		// Only a colour other than the default background is filled, so an unfocused row with the
		// default colour leaves whatever was drawn beneath it.
		if (currentColor() != 0xF3F7FD) {
			g.setColor(currentColor());
			g.fillRect(0, top, screenWidth, itemHeight);
		}
	}
	protected final void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xFBCA6A); 
		g.drawRect(x + 1, y + 2, 1, height - 3);
		g.drawRect(x + width - 2, y + 2, 1, height - 3);
		g.setColor(0xE59700); 
		g.drawLine(x + 1, y + 1, x + width - 1, y + 1);
		g.drawLine(x + 1, y + height - 1, x + width - 1, y + height -1 );
		g.setColor(0xF8B330); 
		g.drawLine(x + 1, y + 2, x + width - 1, y + 2);
		g.drawLine(x + 1, y + height - 2, x + width - 1, y + height -2 );
	}
	// alignment: 1 centres the text, 2 aligns it to the right, anything else to the left
	protected final void drawText(final Graphics g, final String text, final int y, final int alignment) {
		int x = 18;
		if (alignment == 2) {
			x = screenWidth - textWidth(text) - 16;
		}
		else if (alignment == 1) {
			// Centring example: screen width 176 and text width 40 give 88 - 20 + 1 = 69.
			x = screenWidth / 2 - textWidth(text) / 2 + 1;
		}
		textX = x;
		TvCanvas.drawText(g, text, textX, y);
	}
	protected final void drawTextAt(final Graphics g, final String s, final int x, final int y) {
		TvCanvas.drawText(g, s, x, y);
	}
	protected final int textWidth(final String text) {
		return TvCanvas.measureString(text);
	}
	public final int bytesWidth(byte[] text) {
		return TvCanvas.measureBytes(text);
	}
	protected final int charWidth(final char text) {
		return TvCanvas.measureChar(text);
	}
	protected final void setHeightMode(final int mode) {
		if (mode == 0) {
			itemHeight = (engine.rowHeight);
		}
		else if (mode == 1) {
			// Mode 1 keeps at least 13 pixels and mode 2 adds 4 to the row height. Any other mode
			// leaves itemHeight unchanged.
			itemHeight = (engine.rowHeight > 13) ? engine.rowHeight : 13;
		}
		else if (mode == 2) {
			itemHeight = engine.rowHeight + 4;
		}
	}
	public final void sizeForRows(int rows) {
		// One extra pixel is added: with line height 14 and spacing 2, three rows give 3 × 16 + 1
		// = 49.
		itemHeight = rows * (lineHeight + TvCanvas.font.getSpacingY()) + 1;
	}

}
