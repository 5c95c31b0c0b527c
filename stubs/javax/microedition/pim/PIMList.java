// Stand-in for JSR-75 PIM (see PIM): the members of a list that the MIDlet calls.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	boolean isSupportedField(int field);

	void close() throws PIMException;
}
