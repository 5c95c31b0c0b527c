/*
 * Checks the downloaded schedule screen: its title and footer, a channel offset that shifts the
 * day, and the keys for day, filter, scroll and clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScheduleTest {
	@Test
	public void showsTheChannelByDayWithItsOffsetAndTheViewKeys() throws Exception {
		Phone.download();
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		assertTrue(((String) Phone.get(Phone.screen(), "title")).endsWith(String.format("%td.%tm", today, today)));
		assertEquals("Первый", Phone.get(Phone.screen(), "footer"));
		assertEquals("09:00 Новости", Phone.text(Phone.tv.dayPrograms[0][1]));

		// offset -0100 in the channel's properties: the same day shows every programme an hour earlier
		Phone.menu(3);
		Phone.press('5', '1', '0', '1', '1', '0', '0');
		// The first Готово closes the properties, and the second leaves the picker for the
		// schedule.
		Phone.choose("okButton");
		Phone.choose("okButton");
		assertEquals(4, Phone.mode());
		assertEquals(-60, Phone.tv.channelOffsets[0]);
		// Shifted by an hour, Доброе утро falls at 05:00 and no longer heads the day.
		assertEquals("08:00 Новости", Phone.text(Phone.tv.dayPrograms[0][0]));
		assertEquals("08:15 Контрольная закупка", Phone.text(Phone.tv.dayPrograms[0][1]));

		// Three steps forward stop at index 2, and three steps back stop at 0.
		Phone.press(Canvas.RIGHT, '6', '6');
		assertEquals("two days after today, no further", 2, Phone.get(Phone.tv, "dayIndex"));
		Phone.press(Canvas.LEFT, '4', '4');
		assertEquals(0, Phone.get(Phone.tv, "dayIndex"));

		Phone.press('3');
		// filterMode acts as two bits: '3' toggles 2 and '1' toggles 1, so the value runs 0, 2, 3,
		// 1, 0.
		assertEquals("latch", 2, Phone.tv.filterMode);
		Phone.press('1');
		assertEquals("latch and page listing", 3, Phone.tv.filterMode);
		Phone.press('3', '1');
		assertEquals(0, Phone.tv.filterMode);

		Phone.press('9');
		assertEquals("to the end", Phone.screen().getMaxScroll(), Phone.screen().scrollY);
		Phone.press('7');
		assertEquals("to the start", 0, Phone.screen().scrollY);

		Phone.press('0');
		assertTrue("clock panel", (Boolean) Phone.get(Phone.screen(), "hasFooter"));
		Object blink = Phone.get(Phone.screen(), "blink");
		// Polls for up to six seconds until the blink field changes.
		for (int i = 0; i < 60 && blink.equals(Phone.get(Phone.screen(), "blink")); i++) {
			Thread.sleep(100);
		}
		assertNotEquals("the clock's colon blinks", blink, Phone.get(Phone.screen(), "blink"));
	}
}
