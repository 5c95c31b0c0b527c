/*
 * Loads guide data and opens channel 1, then unticks channels in menu 3 and restarts twice. A
 * restart falls back to the first ticked channel (0), and with none ticked it shows mode 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class UntickTest {
	@Test
	public void aStartAfterTheOpenChannelIsUntickedOpensTheFirstOrTheSplash() throws Exception {
		Phone.download();
		Phone.press('5', Canvas.DOWN, Canvas.FIRE);
		assertEquals(1, Phone.tv.currentChannel);
		Phone.menu(3);
		Phone.press(Canvas.DOWN, Canvas.FIRE);
		Phone.choose("okButton");
		Phone.restart();
		assertEquals(4, Phone.mode());
		assertEquals("the first ticked channel", 0, Phone.tv.currentChannel);

		Phone.menu(3);
		Phone.press(Canvas.FIRE);
		Phone.choose("okButton");
		Phone.restart();
		assertEquals("no channel ticked: не загружена", 1, Phone.mode());
	}
}
