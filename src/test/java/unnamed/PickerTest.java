/*
 * Ticks channels in the picker, sets offsets through each channel's properties, and checks what
 * Готово stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PickerTest {
	private static boolean ticked(int channel) {
		// Item 0 of the picker is not a channel, so channel n is item n + 1.
		return ((CheckBox) Phone.screen().getItems().get(channel + 1)).checked;
	}

	@Test
	public void picksChannelsAndSetsTheirOffsets() throws Exception {
		Phone.start();
		Phone.choose("okButton");
		Phone.menu(3);
		assertEquals(512, Phone.mode());
		// Ticks channels 0 and 1; channel 2 is ticked and then unticked.
		Phone.press(Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
		assertTrue(ticked(0) && ticked(1) && !ticked(2));

		Phone.press(Canvas.UP, '5');
		assertEquals("Россия's properties", 16384, Phone.mode());
		// This key sequence ends as an offset of -60 minutes.
		Phone.press('1', '0', '1', '1', '0', '0');
		Phone.choose("okButton");
		assertEquals(512, Phone.mode());
		assertEquals(-60, Phone.tv.channelOffsets[1]);
		assertTrue("the ticks are kept", ticked(0) && ticked(1) && !ticked(2));

		Phone.press(Canvas.DOWN, '5', '7');
		Phone.choose("okButton");
		assertEquals("no valid offset: not applied", 0, Phone.tv.channelOffsets[2]);
		Phone.press(Canvas.DOWN, '5', '#', '0', '2');
		Phone.choose("secondaryButton");
		assertEquals("Отмена", 0, Phone.tv.channelOffsets[3]);
		Phone.press(Canvas.DOWN, Canvas.DOWN, '5');
		assertEquals("'5' on Загрузить opens no properties", 512, Phone.mode());

		Phone.choose("okButton");
		assertEquals(1, Phone.mode());
		assertEquals(1, Phone.tv.channelStates[0]);
		assertEquals(1, Phone.tv.channelStates[1]);
		assertEquals(0, Phone.tv.channelStates[2]);
		// One date|state|offset| triple per channel, five in all: the ticked channels have state
		// 1, and Россия has its -60.
		assertEquals("0000-00-00|1|0|0000-00-00|1|-60|0000-00-00|0|0|0000-00-00|0|0|0000-00-00|0|0|",
				Phone.tv.readString("tv_chan_0.5"));
	}
}
