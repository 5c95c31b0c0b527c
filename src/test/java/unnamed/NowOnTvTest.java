/*
 * Sets the number of following programmes in entry 4's settings, opens Сейчас на ТВ, and checks
 * each channel's block of programmes against the clock.
 */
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
		TvCanvas.dateHelper.refresh();
		int now = TvCanvas.dateHelper.getMinutesAdjusted();
		String channels = "";
		for (int i = 0; i < list.length; i++) {
			if (list[i][0] == '|') {
				channels += Phone.text(list[i]);
				// The current programme has started by now, or it is the day's 06:00 opener.
				assertTrue("on now", minutes(list[i + 1]) <= now || minutes(list[i + 1]) == 360);
				int following = 0;
				for (i += 2; i < list.length && list[i][0] != '|'; i++, following++) {
					assertTrue("the following start after now", minutes(list[i]) > now);
				}
				// Steps back onto the header that ended the inner loop, so that the outer i++ then
				// reaches it.
				i--;
				// two follow unless the day ends first (late at night)
				assertTrue(following == 2 || now > 1300);
			}
		}
		assertEquals("|Первый|Россия", channels);
	}

	/**
	 * Turns "HH:MM ..." into minutes and moves times before 06:00 past midnight: "01:30" gives 90,
	 * then 1530.
	 */
	private static int minutes(byte[] entry) {
		int m = Integer.parseInt(Phone.text(entry).substring(0, 2)) * 60 + Integer.parseInt(Phone.text(entry).substring(3, 5));
		return m < 360 ? m + 1440 : m;
	}
}
