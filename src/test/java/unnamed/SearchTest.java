/*
 * Tests search on a downloaded guide through the keypad, then tests the multi-tap field, its text
 * buffer and its history dropdown on their own. The screen test uses one download set up before
 * the class. The other tests build fields directly and work on TvCanvas's static history and
 * overlay.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {
	@BeforeClass
	public static void download() throws Exception {
		Phone.download();
	}

	@Test
	public void searchTypedOnTheKeypadFindsProgrammesOnEveryChannelAndKeepsTheQuery() throws Exception {
		Phone.menu(1);
		assertEquals(8, Phone.mode());
		// In multi-tap typing, presses of one key cycle through its letters, another key commits
		// the last letter, and DOWN leaves the field with the final letter kept.
		Phone.press('2', '2', '6', '2', '6', '6', '6', Canvas.DOWN);
		assertEquals("брат", ((TextInputField) Phone.get(Phone.tv, "inputField")).getText());
		Phone.choose("searchHistoryCheck");
		Phone.choose("okButton");
		assertEquals(64, Phone.mode());
		byte[][] found = (byte[][]) Phone.get(Phone.tv, "programBytes");
		// Two header rows, one per channel, each followed by its match.
		assertEquals(4, found.length);
		assertTrue(Phone.text(found[0]).startsWith("|Первый "));
		assertEquals("21:30 Фильм Брат", Phone.text(found[1]));
		assertTrue(Phone.text(found[2]).startsWith("|Россия "));
		assertEquals("01:00 Фильм Брат 2", Phone.text(found[3]));
		assertArrayEquals(new String[] { "брат" }, TvCanvas.searchHistory);

		// an empty query does nothing; one that matches nothing says so
		Phone.menu(1);
		Phone.choose("okButton");
		assertEquals(8, Phone.mode());
		assertFalse((Boolean) Phone.get(Phone.tv, "notFound"));
		Phone.press(Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, '8', '8', Canvas.DOWN);
		Phone.choose("okButton");
		assertTrue("Ничего не найдено", (Boolean) Phone.get(Phone.tv, "notFound"));
		assertEquals(8, Phone.mode());

		// Спорт ticked too, which the server has no schedule for: nothing of it is found
		Phone.choose("cancelButton");
		Phone.menu(3);
		Phone.press(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		Phone.choose("secondaryButton");
		// Ticking Спорт downloads nothing usable for it, and state 3 marks it damaged.
		assertEquals("damaged", 3, Phone.tv.channelStates[4]);
		Phone.menu(1);
		Phone.press('2', '2', '6', '2', '6', '6', '6', Canvas.DOWN);
		Phone.choose("okButton");
		assertEquals(4, ((byte[][]) Phone.get(Phone.tv, "programBytes")).length);
	}

	@Test
	public void aKeyCyclesThroughTheLettersTheFieldAllowsAndCommitsALoneOne() throws Exception {
		TextInputField text = new TextInputField(20, 131);
		TextInputField digits = new TextInputField(5, 1);
		String typed = "";
		for (int i = 0; i < 9; i++) {
			// '5' cycles through м, н, о, п, j, k, l, 5 and back to м, never committing.
			typed += text.pickChar('5', 5);
			assertFalse(text.committed);
		}
		assertEquals("мнопjkl5м", typed);
		// A digits-only field has just '5' on that key.
		assertEquals("a key with one allowed character commits it at once", '5', digits.pickChar('5', 5));
		assertTrue(digits.committed);
		assertEquals("'#' is no multi-tap key", '#', digits.pickChar('#', -1));

		// a committed letter is inserted and the cursor moves on; a cycling one is overwritten
		text = new TextInputField(20, 131);
		text.setText("ab");
		text.buffer.moveLeft();
		// With the cursor between a and b, the first '2' inserts а, the second overwrites it with
		// б, and '3' commits б and inserts д.
		text.handleKey('2');
		assertEquals("aаb", text.getText());
		text.handleKey('2');
		assertEquals("aбb", text.getText());
		text.handleKey('3');
		assertEquals("aбдb", text.getText());
		text.handleKey(TvCanvas.keyErase);
		assertEquals("'*' erases the letter before the cursor", "aбb", text.getText());

		// a full field takes no letter, and leaves none cycling past its end to overwrite the last
		text.setText("abcdefghijklmnopqrst");
		// The field holds 20 characters, its limit, so both presses leave it unchanged.
		text.handleKey('2');
		text.handleKey('2');
		assertEquals("abcdefghijklmnopqrst", text.getText());
	}

	@Test
	public void textBufferInsertsOverwritesAndErasesAtTheCursor() {
		TextBuffer buffer = new TextBuffer(4);
		buffer.setText("abcdef");
		assertEquals("longer text is cut", "abcd", buffer.getText());
		// With capacity 4, setText kept "abcd", so an insert fails until moveLeft lets 'x'
		// overwrite d.
		assertFalse("a full buffer refuses an insert", buffer.accept('x', true));
		assertTrue(buffer.moveLeft());
		assertTrue("but overwrites", buffer.accept('x', false));
		assertEquals("abcx", buffer.getText());
		buffer.setCursor(1);
		// Backspace with the cursor at 1 removes a and moves the cursor to 0.
		assertTrue(buffer.backspace());
		assertEquals("abcx".substring(1), buffer.getText());
		assertEquals(0, buffer.getCursor());
		assertFalse("nothing before the start to erase", buffer.backspace());
		assertTrue(buffer.accept('y', true));
		assertEquals("ybcx", buffer.getText());
		assertFalse("the cursor stops at the end of the text", buffer.setCursor(5));
	}

	@Test
	public void historyDropdownTakesOrErasesAnEntry() throws Exception {
		TvCanvas.searchHistory = new String[] { "a", "b", "c" };
		TextInputField field = new TextInputField(20, 131);
		Image screen = Image.createImage(TvCanvas.canvasWidth, TvCanvas.canvasHeight);
		// 5, 6 and 2 are MIDP's RIGHT, DOWN and LEFT game actions, passed straight to handleKey.
		assertTrue("RIGHT at the end of the text opens it", field.handleKey(5));
		field.paint(screen.getGraphics());
		// DOWN moves to the second entry, so '*' removes b.
		assertTrue(field.handleKey(6));
		assertTrue(field.handleKey(TvCanvas.keyErase));
		assertArrayEquals("'*' erases the chosen entry", new String[] { "a", "c" }, TvCanvas.searchHistory);
		field.handleKey(6);
		assertTrue(field.handleKey(TvCanvas.keySelect));
		assertEquals("FIRE takes it into the field", "c", field.getText());
		assertNull("and closes the dropdown", TvCanvas.overlay);

		TvCanvas.searchHistory = new String[] { "a" };
		field = new TextInputField(20, 131);
		field.handleKey(5);
		field.paint(screen.getGraphics());
		field.handleKey(TvCanvas.keyErase);
		// Erasing the only entry leaves the history null rather than empty.
		assertNull(TvCanvas.searchHistory);
		assertTrue("LEFT closes it", field.handleKey(2));
		field.paint(screen.getGraphics());
		assertNull(TvCanvas.overlay);
	}
}
