/*
 * Drives the MIDlet through the Phone helper to check its Settings screen, and checks TimeInput
 * and DateHelper directly. The first test types a time offset and reads the preview, changes two
 * lists, blanks a field, confirms with okButton and checks the saved record, then reopens Settings
 * and cancels. Phone.start runs once for the class, so the first test's opening check of mode 8192
 * relies on no earlier test leaving Settings. The other two tests never move the phone's screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static String preview() throws Exception {
		// The preview is the "text" field of the screen's third item (index 2).
		return (String) Phone.get(Phone.screen().getItems().get(2), "text");
	}

	@Test
	public void settingsPreviewTheTimeCorrectionAndSaveOnDone() throws Exception {
		assertEquals(8192, Phone.mode());
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm dd.MM.yyyy");
		Phone.press('7');
		assertEquals("a digit in the sign's place is no offset", "Не GMT", preview());
		// '*' removes the '7', as it does in the height loop below, and the rest leaves the offset
		// at +0300, which the saved record checked further down also holds.
		Phone.press('*', '#', '0', '3', '0', '0');
		// 3 × 3,600,000 ms is three hours ahead of the host clock.
		long corrected = System.currentTimeMillis() + 3 * 3600000L;
		String shown = preview();
		// The next minute is also accepted, because the clock may tick between taking corrected
		// and reading the preview.
		assertTrue(shown, shown.equals(clock.format(new Date(corrected))) || shown.equals(clock.format(new Date(corrected + 60000L))));

		Phone.choose("phoneList");
		Phone.press(Canvas.RIGHT);
		Phone.choose("dateFormatList");
		// One RIGHT in phoneList and two in dateFormatList give the indices 1 and 2 asserted after
		// okButton.
		Phone.press(Canvas.RIGHT, Canvas.RIGHT);
		// an emptied height is no height, and is left as it was
		Phone.choose("inputField");
		// Erases one character per '*' until the text is empty, so the loop works whatever the
		// starting height.
		while (((TextInputField) Phone.get(Phone.tv, "inputField")).getText().length() > 0) {
			Phone.press('*');
		}
		Phone.choose("okButton");
		assertTrue("Требуется перезапуск", (Boolean) Phone.get(Phone.tv, "settingsChanged"));
		assertEquals(2, Phone.tv.dateFormatIndex);
		assertEquals(1, Phone.tv.phoneIndex);
		String saved = Phone.tv.readString("tv_option_0.5");
		// Only the start and the end of the '|'-separated record are pinned, so the fields between
		// them may differ.
		assertTrue(saved, saved.startsWith("998|0|+0300|66|0|0|0|"));
		assertTrue(saved, saved.endsWith("|1|0|2|0|"));

		// Отмена keeps what was saved
		Phone.menu(4);
		Phone.choose("dateFormatList");
		// LEFT would take dateFormatIndex from 2 to 1, but cancelButton discards it.
		Phone.press(Canvas.LEFT);
		Phone.choose("cancelButton");
		assertEquals(2, Phone.tv.dateFormatIndex);
		assertEquals(1, Phone.mode());
	}

	@Test
	public void timeInputMovesAcrossItsFieldsAndKeepsEachInRange() throws Exception {
		TimeInput time = new TimeInput("+0000", null);
		MultiFieldEditor fields = (MultiFieldEditor) time.buffer;
		time.handleKey('1');
		time.handleKey('2');
		// The result is the sign '-', hours "20" and minutes "00".
		assertEquals("'1' cycles to '-', another key commits it and moves on", "-2000", time.getText());
		assertEquals(1, fields.getCurrentField());
		time.handleKey('5');
		assertEquals("hours above 23 keep the cursor in the hours", "-2500", time.getText());
		assertEquals(1, fields.getCurrentField());
		time.handleKey(TvCanvas.keyErase);
		time.handleKey('3');
		assertEquals("-2300", time.getText());
		assertEquals("valid hours move on to the minutes", 2, fields.getCurrentField());
		// Key code 2 is the value of Canvas.LEFT.
		time.handleKey(2);
		assertEquals("LEFT at the start of the minutes goes back to the hours", 1, fields.getCurrentField());
		// Code 5 is Canvas.RIGHT, which moves back into the minutes, so the '6' lands there.
		time.handleKey(5);
		time.handleKey('6');
		time.handleKey(2);
		time.handleKey(2);
		assertEquals("minutes above 59 keep the cursor in the minutes", 2, fields.getCurrentField());
		assertEquals("-2360", time.getText());
		// Minute tens of 6 fail the same rule that rejects "+0060".
		assertFalse(new DateHelper().isValidOffset(time.getText()));
	}

	@Test
	public void offsetsAreSignedHoursAndMinutes() throws Exception {
		DateHelper date = new DateHelper();
		assertTrue(date.isValidOffset("+0300"));
		// Minutes are hours × 60 plus minutes: "+0300" gives 180, and "-0130" gives -(60 + 30) =
		// -90.
		assertEquals(180, date.parseOffset("+0300"));
		assertEquals(-90, date.parseOffset("-0130"));
		assertFalse("no sign", date.isValidOffset("00300"));
		assertFalse("hour tens above 2", date.isValidOffset("+3000"));
		assertFalse("minute tens above 5", date.isValidOffset("+0060"));
		assertFalse("too short", date.isValidOffset("+030"));
		// formatOffset is private, so it is reached by reflection on the live canvas.
		Method format = TvCanvas.class.getDeclaredMethod("formatOffset", int.class);
		format.setAccessible(true);
		assertEquals("-0130", format.invoke(Phone.tv, -90));
		assertEquals("+0000", format.invoke(Phone.tv, 0));
		// 605 minutes are 10 h 5 min, which gives "+1005".
		assertEquals("+1005", format.invoke(Phone.tv, 605));
	}
}
