/*
 * Draws a framed one-line chooser that shows one of several names centred between left and right
 * arrows, and steps through the names with LEFT and RIGHT.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionSelector extends BaseItem {
	
	/**
	 * One-based: index 1 shows options[0], so firstIndex must lie between 1 and the number of
	 * names.
	 */
	private int index;
	private int count;
	private String[] options;

	public OptionSelector(final String[] names, final int firstIndex) {
		focusable = true;
		setHeightMode(2);
		options = names;
		index = firstIndex;
		count = names.length;
	}

	public final int getIndex() {
		return index;
	}

	public void paint(Graphics g) {
		String selector = options[index - 1];
		final int itemHeight = getItemHeight();
		int y = top + (itemHeight / 2 - lineHeight / 2);
		int arrowY = top + (itemHeight / 2 - 4);
		if (isFocused()) {
			drawFrame(g, 5, top, screenWidth - 11, itemHeight - 1);
		}
		g.setColor(0x000000); 
		g.drawRect(5, top, screenWidth - 11, itemHeight - 1);
		// Each arrow is drawn through a 5 by 8 clip. The image offset, chosen by whether a further
		// option exists in that direction, decides which part of the image shows.
		g.setClip(8, arrowY, 5 , 8);  g.drawImage(TvCanvas.arrowImage, 5 + (index > 1 ? -7 : 3), arrowY, 0);
		g.setClip(screenWidth - 13, arrowY, 5 , 8);
		g.drawImage(TvCanvas.arrowImage, 5 + (index < count ? screenWidth - 33 :screenWidth - 23), arrowY, 0);
		g.setClip(0, 0, screenWidth,screenHeight);
		g.setColor(0x00000000);
		drawText(g, selector, y, 1);
	}

	public boolean handleKey(final int key) {
		if (key == Canvas.LEFT) {
			if (index > 1) {
				index--;
				return true;
			}
		}
		else if (key == Canvas.RIGHT) {
			if (index < count) {
				index++;
				return true;
			}
		}
		// At either end the key is not consumed.
		return false;
	}
}
