// Stand-in for JSR-75 PIM (see PIM): a calendar event, with the JSR-75 field numbers.
package javax.microedition.pim;

public interface Event {
	int ALARM = 100;
	int END = 102;
	int START = 106;
	int SUMMARY = 107;
	int ATTR_NONE = 0;

	void addString(int field, int attributes, String value);

	void addDate(int field, int attributes, long value);

	void addInt(int field, int attributes, int value);

	String getString(int field, int index);

	long getDate(int field, int index);

	void commit() throws PIMException;
}
