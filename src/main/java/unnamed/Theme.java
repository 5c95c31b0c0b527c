package unnamed;

/**
 * Colours and placement of the screens; SplashCanvas reads them from seting.ini.
 */
public final class Theme {
	/**
	 * All fields are static, so one theme is shared by every screen.
	 */
	public static int evenColor;
	public static int oddColor;
	public static int litColor;
	public static int dimColor;
	public static int textColor;
	public static int scrollDelay;
	public static int alignment;
}
