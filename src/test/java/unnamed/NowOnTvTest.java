package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NowOnTvTest {
	@Test
	public void showsEveryChannelsCurrentProgrammeAndTheChosenNumberThatFollow() throws Exception {
		Phone.download();
		Phone.menu(4);
		Phone.choose("forwardList");
		Phone.press(Canvas.RIGHT, Canvas.RIGHT);
		Phone.choose("okButton");
		Phone.press('5', Canvas.UP, Canvas.FIRE);
		assertEquals(128, Phone.mode());

		byte[][] list = (byte[][]) Phone.get(Phone.tv, "programBytes");
		assertEquals("two headers, each with now and two following", 8, list.length);
		TvCanvas.epgStore.refresh();
		int now = TvCanvas.epgStore.getMinutesAdjusted();
		for (int header = 0; header < 8; header += 4) {
			assertEquals(header == 0 ? "|Первый" : "|Россия", Phone.text(list[header]));
			assertTrue("on now", minutes(list[header + 1]) <= now || header + 1 == 1 && minutes(list[1]) == 360);
			assertTrue("next starts after now", minutes(list[header + 2]) > now);
			assertTrue(minutes(list[header + 3]) > minutes(list[header + 2]));
		}
	}

	private static int minutes(byte[] entry) {
		int m = Integer.parseInt(Phone.text(entry).substring(0, 2)) * 60 + Integer.parseInt(Phone.text(entry).substring(3, 5));
		return m < 360 ? m + 1440 : m;
	}
}
