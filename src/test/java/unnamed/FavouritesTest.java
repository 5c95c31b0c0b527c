package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FavouritesTest {
	@Test
	public void marksProgrammesInEditModeAndListsThemByDay() throws Exception {
		Phone.download();
		int today = Phone.tv.dayStamps[0];
		Phone.press('*', Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, '*');
		assertArrayEquals(new int[][] { { today, 0, 360 }, { today, 0, 540 } }, Phone.tv.favorites);

		Phone.press('5', Canvas.UP, Canvas.UP, Canvas.FIRE);
		assertEquals(2048, Phone.mode());
		byte[][] day = Phone.tv.altDayPrograms[0];
		assertEquals("|000Первый", Phone.text(day[0]));
		assertEquals("06:00 Доброе утро", Phone.text(day[1]));
		assertEquals("09:00 Новости", Phone.text(day[2]));

		// a favourite of a day no longer stored
		Phone.press('5', Canvas.FIRE);
		Phone.tv.favorites = new int[][] { { today - 7, 0, 360 } };
		Phone.press('5', Canvas.UP, Canvas.UP, Canvas.FIRE);
		assertTrue("Избранное устарело", (Boolean) Phone.get(Phone.tv, "favoriteOutdated"));
		assertEquals(4, Phone.mode());
	}
}
