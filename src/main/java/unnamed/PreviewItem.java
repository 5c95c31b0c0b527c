/*
 * A non-focusable row that shows a byte-encoded message on a given background, sized to the rows
 * the text needs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PreviewItem extends BaseItem {
	private byte[] text;

	public PreviewItem(final byte[] message, final int background) {
		text = message;
		this.background = background;
		// Rows are the whole line widths the text fills plus one: width 400 on a 171 pixel line
		// gives 2 + 1 = 3.
		final int fullRows = (bytesWidth(text) / (screenWidth - 5));
		sizeForRows(fullRows + 1);
	}
	public void paint(final Graphics g) {
		g.setColor(background);
		g.fillRect(0, top, screenWidth, itemHeight);
		// The text must hold at least two bytes.
		final int second = text[1]&0xFF;
		final int term = (second <= '9' && second != ' ') ? 5 : 0;
		engine.setViewport(1, top, screenWidth - 5, screenHeight);
		engine.drawBytesLine(g, text, 1, top + 1, term);
		engine.setViewport(0, 0, screenWidth, screenHeight);
	}
}
