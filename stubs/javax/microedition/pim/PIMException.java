// Stand-in for JSR-75 PIM (see PIM).
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException(String reason) {
		super(reason);
	}
}
