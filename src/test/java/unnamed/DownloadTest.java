/*
 * Drives a full download through the channel picker against the guide server. It then downloads
 * again on the same day, again with the server stopped, and again from a server whose answer is a
 * bare '|'. After each run it checks the stored states, dates, news flags and error text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DownloadTest {
	@Test(timeout = 60000)
	public void downloadsEveryTickedChannelThenOpensTheFirst() throws Exception {
		Phone.start();
		Phone.choose("currentOnlyCheck");
		Phone.choose("okButton");
		assertEquals("Звук в конце загрузки", "1", Phone.tv.settings[1]);
		Phone.menu(3);
		// FIRE ticks the first channel, DOWN then FIRE ticks the second, and secondaryButton
		// starts the download.
		Phone.press(Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		Phone.choose("secondaryButton");
		assertEquals("the first channel's schedule, the end sound played or not", 4, Phone.mode());
		assertEquals(0, Phone.tv.currentChannel);
		// State 2 follows a download; PickerTest sees 1 for a channel that is only ticked.
		assertEquals(2, Phone.tv.channelStates[0]);
		assertEquals(2, Phone.tv.channelStates[1]);
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Day stamps are the UTC day number since the epoch less 13560, so this is today's stamp.
		assertEquals("today first", today.getTimeInMillis() / 86400000L - 13560, Phone.tv.dayStamps[0]);
		assertEquals("06:00 Доброе утро", Phone.text(Phone.tv.dayPrograms[0][0]));
		assertEquals(String.format("%tF", today), Phone.tv.channelDates[1]);
		assertTrue("news newer than the stored id", Phone.tv.newsAlert);
		assertEquals(67, Phone.tv.lastNewsId);

		Phone.menu(2);
		// Running entry 2 again on the same day finds nothing newer, and it clears the news alert
		// now that id 67 is stored.
		assertTrue("same day again: no updates", Phone.tv.noUpdates);
		assertFalse(Phone.tv.newsAlert);

		Phone.server.stop();
		Phone.menu(2);
		assertTrue("no server: the error dialog", (Boolean) Phone.get(Phone.tv, "hasError"));
		assertEquals(4, Phone.mode());

		// a server whose answer has no news id: the exception's name, one word wider than the
		// dialog, stands on a line of its own
		HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bare.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("TV_Length", "1");
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('|');
			exchange.close();
		});
		bare.start();
		// Points the proxy that the MIDlet's requests go through at this server; its one-byte
		// answer, '|', has no number where the news id is read.
		System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
		Phone.menu(2);
		bare.stop(0);
		assertTrue(Phone.get(Phone.tv, "errorText").toString().startsWith("java.lang.NumberFormatException "));
	}
}
