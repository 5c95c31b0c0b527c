package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class MessageItem extends BaseItem {
	private byte[] text;
	private boolean favorite;
	private boolean reminder;
	private int[] favKey;
	private final TvCanvas owner;

	/**
	 * singleLine is ignored; the item is unfocusable, no favourite and has no reminder.
	 */
	public MessageItem(TvCanvas engine, byte[] message,
			int bgcolor, boolean singleLine) {
		this(engine, message, bgcolor, false, false, false, null);
	}

	public MessageItem(TvCanvas engine, byte[] message, int bgcolor,
			boolean focusable, boolean favorite, boolean reminder, int[] favKey) {
		owner = engine;
		text = message;
		background = bgcolor;
		this.focusable = focusable;
		this.favorite = favorite;
		this.reminder = reminder;
		this.favKey = favKey;
		// Rows come from total text width over usable width plus one, e.g. 250 px in 115 px gives
		// 3 rows.
		final int fullRows = (bytesWidth(text) / (screenWidth - 5));
		sizeForRows(fullRows + 1);
	}

	public void paint(final Graphics g) {
		g.setColor(background);
		g.fillRect(0, top, screenWidth, itemHeight);
		if (isFocused()) {
			TvCanvas.fillGradient(g, 0, top, screenWidth, top + itemHeight, 0x007C7CFF, 186, 1);
		}
		if (favorite) {
			g.setColor(0x00FF0000);
			g.fillRect(0, top, owner.timeWidth, lineHeight + 2);

			if (reminder) {
				g.setColor(0x0000FF00);
				g.fillRect(0, top, owner.timeWidth, (lineHeight + 2) / 2);
			}
		}
		else if (reminder) {
			g.setColor(0x0000FF00);
			g.fillRect(0, top, owner.timeWidth, lineHeight + 2);
		}

		final int second = text[1]&0xFF;
		// A second byte that is a digit or punctuation below '9' (but not a space) makes the
		// text of an entry that is no favourite draw with term 5.
		final int term = (!favorite && second <= '9' && second != ' ') ? 5 : 0;
		owner.setViewport(1, top, screenWidth - 5, screenHeight);
		TvCanvas.font.drawBytesClipped(g, text, 1, top + 1, term, true);
		owner.setViewport(0, 0, screenWidth, screenHeight);
	}

	protected boolean handleKey(final int key) {
		// Without reminders, select only toggles the favourite; with reminders on it opens the
		// context menu instead.
		if ((key == selectKey || key == Canvas.KEY_NUM5) && !remindersOn) {
			favorite = !favorite;
			owner.updateFavorites(favKey, favorite);
			return true;
		}
		else if (TvCanvas.overlay == null && (key == selectKey || key == Canvas.KEY_NUM5) && remindersOn) {
			TvCanvas.overlay = new ContextMenu(this.top, this.getItemHeight());
			return true;
		}
		else if (TvCanvas.overlay != null && key == Canvas.UP && remindersOn) {
			return TvCanvas.overlay.moveUp();
		}
		else if (TvCanvas.overlay != null && key == Canvas.DOWN && remindersOn) {
			return TvCanvas.overlay.moveDown();
		}
		else if (TvCanvas.overlay != null && key == Canvas.LEFT && remindersOn) {
			TvCanvas.overlay = null;
			return true;
		}
		else if (TvCanvas.overlay != null && (key == selectKey || key == Canvas.KEY_NUM5 || key == Canvas.RIGHT) && remindersOn) {

			// The absolute menu row gives the state: 0 favorite, 1 reminder, 2 both, 3 neither.
			final int menuFlag = TvCanvas.overlay.scroll + TvCanvas.overlay.selected;
			if (menuFlag == 0) {
				favorite = true;
				reminder = false;
			}
			else if (menuFlag == 1) {
				favorite = false;
				reminder = true;
			}
			else if (menuFlag == 2) {
				favorite = true;
				reminder = true;
			}
			else if (menuFlag == 3) {
				favorite = false;
				reminder = false;
			}
			TvCanvas.overlay = null;
			owner.updateFavorites(favKey, favorite);
			if (remindersOn) {
				owner.updateReminders(favKey, text, reminder);
			}
			return true;
		}
		return false;
	}
}
