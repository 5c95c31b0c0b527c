package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

import org.junit.Test;

public class ReminderTest {
	/** The reminders the MIDlet reads, less the owner's own event first in the calendar. */
	private static int[][] ours(int[][] entries) {
		// The owner's event names no channel, reads as -1 in column 1 and comes first.
		assertEquals("the owner's event names no channel", -1, entries[0][1]);
		return Arrays.copyOfRange(entries, 1, entries.length);
	}

	@Test
	public void remindersGoIntoThePhonesCalendarAndComeBackMarkedAtTheNextStart() throws Exception {
		Phone.start();
		Phone.choose("remindersCheck");
		Phone.choose("okButton");
		Phone.menu(3);
		Phone.press(Canvas.FIRE);
		Phone.choose("secondaryButton");
		// the owner's own event in the calendar, with a time but no summary and no end
		EventList calendar = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
		Event own = calendar.createEvent();
		own.addDate(Event.START, Event.ATTR_NONE, System.currentTimeMillis());
		own.commit();
		Phone.restart();
		assertEquals(4, Phone.mode());
		int today = Phone.tv.dayStamps[0];

		// в напоминание on 06:00, 2 в одном on 09:00, в напоминание on the last, 01:30 at night
		Phone.press('*', Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		Phone.press(Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		Phone.press(Canvas.UP, Canvas.UP, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		// 1530 is 01:30 counted after the day's midnight: 1440 + 90.
		int[][] marked = { { today, 0, 360 }, { today, 0, 540 }, { today, 0, 1530 } };
		assertArrayEquals(marked, ours(Phone.tv.reminders));
		// The 09:00 programme is both a reminder and a favourite.
		assertArrayEquals(new int[][] { { today, 0, 540 } }, Phone.tv.favorites);
		assertArrayEquals("in the calendar", marked, ours(ReminderList.getInstance().loadEntries()));

		// Reminders are read back from the calendar at start.
		Phone.restart();
		assertArrayEquals("marked again after a restart", marked, ours(Phone.tv.reminders));

		// очистить
		Phone.press('*', Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		int[][] left = { { today, 0, 360 }, { today, 0, 1530 } };
		assertArrayEquals(left, ours(Phone.tv.reminders));
		// Removing the last favourite leaves null, not an empty array.
		assertEquals(null, Phone.tv.favorites);
		assertArrayEquals(left, ours(ReminderList.getInstance().loadEntries()));
	}
}
