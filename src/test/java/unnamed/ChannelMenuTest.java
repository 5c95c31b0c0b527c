/*
 * Checks the channel menu that '5' opens over a downloaded schedule: its rows, which row is
 * focused, and that choosing a row shows that channel's day.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ChannelMenuTest {
	@Test
	public void listsFavouritesNowOnTvAndTheTickedChannelsAndOpensOne() throws Exception {
		Phone.download();
		Phone.press('5');
		assertEquals(32, Phone.mode());
		ObjectList rows = Phone.screen().getItems();
		assertEquals("Избранное, Сейчас на ТВ and the two ticked channels", 4, rows.size());
		// Rows 0 and 1 are Избранное and Сейчас на ТВ, so the first channel, which is on screen
		// after the download, sits at row 2.
		assertEquals("the channel on screen is focused", 2, Phone.screen().selected);
		Phone.press(Canvas.DOWN, Canvas.FIRE);
		assertEquals(4, Phone.mode());
		assertEquals(1, Phone.tv.currentChannel);
		assertEquals("06:00 Утро России", Phone.text(Phone.tv.dayPrograms[0][0]));
	}
}
