// Stand-in for the Siemens media API (a vendor API of Siemens phones, not served by any registry).
// This host is no Siemens phone, so no player can be made: SoundPlayer2 then plays nothing.
package com.siemens.mp.media;

import java.io.IOException;

public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		throw new MediaException("no Siemens media API on this phone: " + locator);
	}
}
