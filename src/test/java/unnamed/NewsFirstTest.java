/*
 * Fetches the news straight after the first start's Готово, with no channel ticked or downloaded,
 * and checks that the headline arrives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewsFirstTest {
	@Test
	public void newsAreFetchedBeforeAnyChannelIsTicked() throws Exception {
		Phone.start();
		Phone.choose("okButton");
		Phone.menu(6);
		Phone.choose("okButton");
		assertEquals(32768, Phone.mode());
		byte[][] news = (byte[][]) Phone.get(Phone.tv, "newsItems");
		assertEquals("Новая версия программы", Phone.text(news[1]));
	}
}
