package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartOpensSettingsThenDownloadsAndOpensTheFirstChannel() throws Exception {
		Phone.start();
		assertEquals("first start opens Settings", 8192, Phone.mode());
		Phone.choose("okButton");
		assertEquals("then the not-loaded splash", 1, Phone.mode());

		Phone.menu(3);
		assertEquals("channel picker", 512, Phone.mode());
		Phone.press(Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		Phone.choose("secondaryButton");
		assertEquals("the first channel's schedule", 4, Phone.mode());
		assertEquals(0, Phone.tv.currentChannel);
		assertEquals(2, Phone.tv.channelStates[0]);
		assertEquals(2, Phone.tv.channelStates[1]);
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		assertEquals("today first", today.getTimeInMillis() / 86400000L - 13560, Phone.tv.dayStamps[0]);
		assertEquals("06:00 Доброе утро", Phone.text(Phone.tv.dayPrograms[0][0]));
		assertTrue(Phone.screen().calcStorageSize().size() >= 10);
	}
}
