// Stand-in for JSR-75 PIM (see PIM): the phone's one event list, read from and written back to
// its file on every change.
package javax.microedition.pim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CalendarFile implements EventList {
	static final String NAME = "Calendar";

	private final File file;
	private final List<CalendarEvent> events = new ArrayList<CalendarEvent>();
	private boolean open = true;

	CalendarFile(File file) throws PIMException {
		this.file = file;
		if (!file.exists()) {
			return;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			for (int count = in.readInt(); count > 0; count--) {
				CalendarEvent event = new CalendarEvent(this);
				for (int fields = in.readInt(); fields > 0; fields--) {
					int field = in.readInt();
					switch (in.readByte()) {
					case 'S': event.values.put(field, in.readUTF()); break;
					case 'D': event.values.put(field, in.readLong()); break;
					default: event.values.put(field, in.readInt()); break;
					}
				}
				events.add(event);
			}
		} catch (IOException e) {
			throw new PIMException("calendar file unreadable: " + e);
		}
	}

	public Enumeration items() throws PIMException {
		checkOpen();
		return Collections.enumeration(new ArrayList<CalendarEvent>(events));
	}

	public boolean isSupportedField(int field) {
		return field == Event.SUMMARY || field == Event.START || field == Event.END || field == Event.ALARM;
	}

	public void close() throws PIMException {
		checkOpen();
		open = false;
	}

	public Event createEvent() {
		return new CalendarEvent(this);
	}

	public void removeEvent(Event item) throws PIMException {
		checkOpen();
		if (!events.remove(item)) {
			throw new PIMException("event not in this list");
		}
		save();
	}

	void commit(CalendarEvent event) throws PIMException {
		checkOpen();
		if (!events.contains(event)) {
			events.add(event);
		}
		save();
	}

	private void checkOpen() throws PIMException {
		if (!open) {
			throw new PIMException("list closed");
		}
	}

	private void save() throws PIMException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(events.size());
			for (CalendarEvent event : events) {
				out.writeInt(event.values.size());
				for (Map.Entry<Integer, Object> value : event.values.entrySet()) {
					out.writeInt(value.getKey());
					Object v = value.getValue();
					if (v instanceof String) {
						out.writeByte('S');
						out.writeUTF((String) v);
					} else if (v instanceof Long) {
						out.writeByte('D');
						out.writeLong((Long) v);
					} else {
						out.writeByte('I');
						out.writeInt((Integer) v);
					}
				}
			}
		} catch (IOException e) {
			throw new PIMException("calendar file not written: " + e);
		}
	}

	static final class CalendarEvent implements Event {
		final Map<Integer, Object> values = new TreeMap<Integer, Object>();
		private final CalendarFile list;

		CalendarEvent(CalendarFile list) {
			this.list = list;
		}

		/**
		 * Each add replaces the field's single value and ignores attributes. In JSR-75, addString
		 * appends a value and throws FieldFullException once the field holds its maximum number of
		 * values.
		 */
		public void addString(int field, int attributes, String value) {
			values.put(field, value);
		}

		public void addDate(int field, int attributes, long value) {
			values.put(field, value);
		}

		public void addInt(int field, int attributes, int value) {
			values.put(field, value);
		}

		public String getString(int field, int index) {
			return (String) get(field, index);
		}

		public long getDate(int field, int index) {
			return ((Long) get(field, index)).longValue();
		}

		private Object get(int field, int index) {
			Object value = values.get(field);
			if (value == null || index != 0) {
				throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
			}
			return value;
		}

		public void commit() throws PIMException {
			list.commit(this);
		}
	}
}
