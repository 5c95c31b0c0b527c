/*
 * Checks the service screen's counters, their reset, and the deletion of the stored schedules
 * while the settings record is kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServiceTest {
	@Test
	public void showsTheCountersResetsThemAndDeletesTheSchedules() throws Exception {
		Phone.download();
		Phone.menu(5);
		assertEquals(4096, Phone.mode());
		String[] service = (String[]) Phone.get(Phone.tv, "serviceStrings");
		// the two gzip feeds, whose size changes a little with the day they are dated from
		assertEquals(Phone.tv.dataBytes + " byte", service[1]);
		assertEquals(true, Phone.tv.dataBytes > 500 && Phone.tv.dataBytes < 700);
		Phone.choose("okButton");
		// The array read before Готово shows the reset, so the screen rewrites that array in
		// place.
		assertEquals("сброс", "0 byte", service[1]);
		assertEquals("0 byte", service[3]);
		assertEquals(0, Phone.tv.dataBytes);

		Phone.choose("cancelButton");
		Phone.restart(); // '#' leaves the settings record naming channel 0
		Phone.menu(5);
		service = (String[]) Phone.get(Phone.tv, "serviceStrings");
		// service[9] counts the record stores before удалить.
		int stores = Integer.parseInt(service[9]);
		Phone.choose("secondaryButton");
		assertEquals("удалить keeps the settings alone", 1, Integer.parseInt(service[9]));
		assertEquals(true, stores > 1);
		assertEquals(0, Phone.tv.channelStates[0]);
		assertEquals(null, Phone.tv.readRecord("1"));

		// reopen closes without '#' or Выход, so nothing is saved on the way out.
		Phone.reopen();
		assertEquals("не загружена", 1, Phone.mode());
		assertEquals(0, Phone.tv.channelStates[1]);
	}
}
