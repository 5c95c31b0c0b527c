package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FavouritesTest {
	/** Opens channel menu entry n (0 Избранное, 1 Сейчас на ТВ, 2 the first channel ...). */
	private static void channelMenu(int n) throws Exception {
		Phone.press('5');
		while (Phone.screen().selected != n) {
			Phone.press(Phone.screen().selected < n ? Canvas.DOWN : Canvas.UP);
		}
		Phone.press(Canvas.FIRE);
	}

	@Test
	public void marksProgrammesInEditModeAndListsThemByDay() throws Exception {
		Phone.download();
		int today = Phone.tv.dayStamps[0];
		// '*' enters edit mode, FIRE marks the first programme, DOWN and FIRE the second, and '*'
		// leaves.
		Phone.press('*', Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, '*');
		// Each favourite is {day stamp, channel, minutes after midnight}: 360 is 06:00 and 540 is
		// 09:00.
		assertArrayEquals(new int[][] { { today, 0, 360 }, { today, 0, 540 } }, Phone.tv.favorites);

		// UP twice from row 2 reaches Избранное; mode 2048 is the favourites list.
		Phone.press('5', Canvas.UP, Canvas.UP, Canvas.FIRE);
		assertEquals(2048, Phone.mode());
		byte[][] day = Phone.tv.favoriteDayPrograms[0];
		// Each day lists a header per channel: '|', the channel number in three digits, then its
		// name.
		assertEquals("|000Первый", Phone.text(day[0]));
		assertEquals("06:00 Доброе утро", Phone.text(day[1]));
		assertEquals("09:00 Новости", Phone.text(day[2]));

		// a favourite on the fourth day, which only Россия has: both days, in date order
		channelMenu(3);
		// RIGHT three times moves to the fourth day.
		Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, '*', Canvas.FIRE, '*');
		channelMenu(0);
		assertEquals(2048, Phone.mode());
		assertArrayEquals(new int[] { today, today + 3 }, Phone.tv.favoriteDayStamps);
		assertEquals("|001Россия", Phone.text(Phone.tv.favoriteDayPrograms[1][0]));
		assertEquals("06:00 Утро России", Phone.text(Phone.tv.favoriteDayPrograms[1][1]));

		// Россия downloaded anew (unticked, then ticked again) drops its favourites
		Phone.menu(3);
		Phone.press(Canvas.DOWN, Canvas.FIRE);
		Phone.choose("okButton");
		Phone.menu(3);
		Phone.press(Canvas.DOWN, Canvas.FIRE);
		Phone.choose("secondaryButton");
		// Only Россия's favourite is gone; Первый's two remain.
		assertArrayEquals(new int[][] { { today, 0, 360 }, { today, 0, 540 } }, Phone.tv.favorites);

		// a favourite of a day no longer stored
		Phone.press('5', Canvas.FIRE);
		// Seven days back is older than any stored day.
		Phone.tv.favorites = new int[][] { { today - 7, 0, 360 } };
		Phone.press('5', Canvas.UP, Canvas.UP, Canvas.FIRE);
		assertTrue("Избранное устарело", (Boolean) Phone.get(Phone.tv, "favoriteOutdated"));
		assertEquals(4, Phone.mode());
	}
}
