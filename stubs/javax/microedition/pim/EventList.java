// Stand-in for JSR-75 PIM (see PIM): a list of calendar events.
package javax.microedition.pim;

public interface EventList extends PIMList {
	Event createEvent();

	void removeEvent(Event item) throws PIMException;
}
