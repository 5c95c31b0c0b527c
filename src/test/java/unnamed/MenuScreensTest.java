/*
 * Opens each main menu entry in turn from one downloaded schedule, fetches and lists the news, and
 * reads the about screen. Each test returns to the schedule, screen 4, so the next test can start
 * from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest {
	@BeforeClass
	public static void download() throws Exception {
		Phone.download();
		Phone.press(Canvas.UP);
	}

	@Test
	public void mainMenuEntriesOpenTheirScreensAndStarGoesBack() throws Exception {
		Phone.press(Canvas.FIRE);
		assertEquals(16, Phone.mode());
		assertEquals(9, Phone.screen().getItems().size());
		Phone.press('*');
		assertEquals(4, Phone.mode());
		// screens[n] is the mode that entry n opens; entry 2 is passed over.
		int[] screens = { 32, 8, 131072, 512, 8192, 4096, 32768, 256 };
		for (int entry = 0; entry < screens.length; entry++) {
			if (entry == 2) {
				continue;
			}
			Phone.menu(entry);
			assertEquals("entry " + entry, screens[entry], Phone.mode());
			// Entries 1 and 4 are left through their cancel button, the others with '*'.
			if (entry == 1 || entry == 4) {
				Phone.choose("cancelButton");
			} else {
				Phone.press('*');
			}
			assertEquals("back from entry " + entry, 4, Phone.mode());
		}
	}

	@Test
	public void newsAreFetchedAndListed() throws Exception {
		Phone.menu(6);
		Phone.choose("secondaryButton");
		assertEquals("Отмена", 4, Phone.mode());
		Phone.menu(6);
		// Отмена fetched nothing, so newsItems is still null here.
		assertNull(Phone.get(Phone.tv, "newsItems"));
		Phone.choose("okButton");
		assertEquals(32768, Phone.mode());
		byte[][] news = (byte[][]) Phone.get(Phone.tv, "newsItems");
		// Entry 0 holds the news id, 1 the headline and 2 today's UTC date, with the items from
		// index 3 on.
		assertEquals("67", Phone.text(news[0]));
		assertEquals("Новая версия программы", Phone.text(news[1]));
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(day.format(new Date()), Phone.text(news[2]));
		assertEquals("Исправлены ошибки загрузки.", Phone.text(news[5]));
		assertEquals("date, headline and three items", 5, Phone.screen().getItems().size());
		Phone.press(Canvas.FIRE);
		assertEquals("FIRE: the main menu", 16, Phone.mode());
		// '*' closes the main menu so that the next test starts from the schedule.
		Phone.press('*');
	}

	@Test
	public void aboutShowsVersionMemoryAndProfile() throws Exception {
		Phone.menu(7);
		assertEquals(256, Phone.mode());
		ObjectList rows = Phone.screen().getItems();
		assertEquals("Версия: 0.5", Phone.get(rows.get(0), "text"));
		assertEquals("Default MIDP 2.0", Phone.get(rows.get(rows.size() - 2), "text"));
		// Row 13 is the memory figure and the second-to-last row is the platform profile.
		assertTrue(((String) Phone.get(rows.get(13), "text")).endsWith(" Kbyte"));
		Phone.press('*');
	}
}
