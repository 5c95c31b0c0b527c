package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ReminderTest {
	@Test
	public void remindersGoIntoThePhonesCalendarAndComeBackMarkedAtTheNextStart() throws Exception {
		Phone.start();
		Phone.choose("helpCheck");
		Phone.choose("okButton");
		Phone.menu(3);
		Phone.press(Canvas.FIRE);
		Phone.choose("secondaryButton");
		Phone.restart();
		assertEquals(4, Phone.mode());
		int today = Phone.tv.dayStamps[0];

		// в напоминание on 06:00, 2 в одном on 09:00, в напоминание on the last, 01:30 at night
		Phone.press('*', Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		Phone.press(Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		Phone.press(Canvas.UP, Canvas.UP, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		int[][] marked = { { today, 0, 360 }, { today, 0, 540 }, { today, 0, 1530 } };
		assertArrayEquals(marked, Phone.tv.recentSelections);
		assertArrayEquals(new int[][] { { today, 0, 540 } }, Phone.tv.favorites);
		assertArrayEquals("in the calendar", marked, ReminderList.getInstance().loadEntries());

		Phone.restart();
		assertArrayEquals("marked again after a restart", marked, Phone.tv.recentSelections);

		// очистить
		Phone.press('*', Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		int[][] left = { { today, 0, 360 }, { today, 0, 1530 } };
		assertArrayEquals(left, Phone.tv.recentSelections);
		assertEquals(null, Phone.tv.favorites);
		assertArrayEquals(left, ReminderList.getInstance().loadEntries());
	}
}
