// Stand-in for JSR-75 PIM (the phone's calendar; MicroEmulator has none and no registry serves one).
// One event list, "Calendar", kept in a small file (system property pim.file, by default
// ~/.microemulator/calendar.dat) so that events survive a restart as on a phone.
package javax.microedition.pim;

import java.io.File;

public abstract class PIM {
	public static final int EVENT_LIST = 2;
	public static final int READ_WRITE = 3;

	private static PIM instance;

	public static PIM getInstance() {
		if (instance == null) {
			instance = new PIM() {
			};
		}
		return instance;
	}

	public String[] listPIMLists(int pimListType) {
		return pimListType == EVENT_LIST ? new String[] { CalendarFile.NAME } : new String[0];
	}

	public PIMList openPIMList(int pimListType, int mode) throws PIMException {
		return openPIMList(pimListType, mode, CalendarFile.NAME);
	}

	/**
	 * mode is ignored here. JSR-75 refuses writes to a READ_ONLY list.
	 */
	public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
		if (pimListType != EVENT_LIST || !CalendarFile.NAME.equals(name)) {
			throw new PIMException("no such list: " + name);
		}
		String path = System.getProperty("pim.file",
				System.getProperty("user.home") + File.separator + ".microemulator" + File.separator + "calendar.dat");
		return new CalendarFile(new File(path));
	}
}
