/*
 * Starts the phone fresh and checks the first-run path: mode 8192 first, then, after okButton,
 * mode 1 with the noDataYet flag set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartOpensSettingsThenTheNotLoadedSplash() throws Exception {
		Phone.start();
		assertEquals("first start opens Settings", 8192, Phone.mode());
		Phone.choose("okButton");
		assertEquals("then the not-loaded splash", 1, Phone.mode());
		assertTrue((Boolean) Phone.get(Phone.tv, "noDataYet"));
	}
}
