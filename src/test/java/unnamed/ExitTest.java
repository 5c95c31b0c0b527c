/*
 * Leaves through the main menu's Выход and starts again, then checks that the opened channel, its
 * filter, the channel states, the favourites and the search history were stored and come back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitSavesAndTheNextStartReopensTheChannelWithItsFavourites() throws Exception {
		Phone.download();
		// Opens Россия from the channel menu, latches the filter with '3', and marks one programme
		// between two '*' presses.
		Phone.press('5', Canvas.DOWN, Canvas.FIRE, '3', '*', Canvas.FIRE, '*');
		int[][] favourites = Phone.tv.favorites;
		assertEquals(1, favourites.length);
		TvCanvas.searchHistory = new String[] { "брат", "новости" };

		Phone.menu(8);
		Phone.restart();
		assertEquals(4, Phone.mode());
		assertEquals("the channel last opened", 1, Phone.tv.currentChannel);
		assertEquals("its filter", 2, Phone.tv.filterMode);
		assertEquals(2, Phone.tv.channelStates[0]);
		assertArrayEquals(favourites, Phone.tv.favorites);
		assertArrayEquals(new String[] { "брат", "новости" }, TvCanvas.searchHistory);
	}
}
