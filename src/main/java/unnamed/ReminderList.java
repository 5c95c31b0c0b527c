/*
 * Keeps TV reminders as events in the phone's PIM calendar through one shared instance. open
 * chooses the event list and a mode that decides which date field holds the show time. addEntry
 * and removeEntry turn a {day, channel, minutes} key into a timestamp with toTimestamp, and
 * loadEntries reads summaries and dates back into such keys, finding the channel by name in the
 * summary. A static time offset is subtracted when writing and added when reading. open must be
 * called before the other methods.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public final class ReminderList {

	/**
	 * Mode 0 is the list named "Reminder", with times in START and an alarm. Mode 1 is the default
	 * list, with times in END and extended fields.
	 */
	private int mode = 0;
	private EventList events = null;

	private static ReminderList instance = null;
	private static long timeOffset = 0L;

	public static ReminderList getInstance() {
		if (instance == null) {
			instance = new ReminderList();
		}
		return instance;
	}

	public final void open() {
		try {
			String [] arr = PIM.getInstance().listPIMLists(PIM.EVENT_LIST);
			// More than one event list means the named list is used; with only one, the default
			// list is opened. A PIMException leaves events null, and loadEntries then returns
			// null.
			if (arr.length > 1) {
				events = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE, "Reminder");
				mode = 0;
			}
			else {
				events = (EventList)PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
				mode = 1;
			}
		} catch (PIMException e) {
			events = null;
		}
	}

	public final void close() {
		if (events != null) {
			try {
				events.close();
			} catch (PIMException e) {
				System.out.println("not closed");
			}
		}
	}

	// Each entry is {day number, channel index, minutes}.
	public final int[][] loadEntries() {
		String[] strTitles;
		if ((strTitles = readField(0)) != null) {
			String[] strDateTimes = readField(1);
			final int dateTimesLength = strDateTimes.length;
			final long[] calLongDateTimes = new long[dateTimesLength];
			for (int i = 0; i < dateTimesLength; i++) {
				// Stored times are shifted by the static offset, undoing the subtraction in
				// toTimestamp.
				calLongDateTimes[i] = Long.parseLong(strDateTimes[i]) + timeOffset;
			}
			final int titlesLength = strTitles.length;
			final int[][] reminders = new int[titlesLength][];
			for (int i = 0; i < titlesLength; i++) {
				reminders[i] = new int[3];
				TvCanvas.dateHelper.setLocalTime(calLongDateTimes[i]);
				// The minutes come from the helper after setLocalTime and form the third key value
				// that toTimestamp reads.
				reminders[i][2] = TvCanvas.dateHelper.getMinutesAdjusted();
				// A TV day starts at 06:00 local time, so the day is counted from 06:00 in the zone;
				// the day number then subtracts 13560 so it matches the numbering used by toTimestamp.
				long zero =  360 * 60 * 1000L - TvCanvas.dateHelper.getZoneOffset();
				int timeZone = TvCanvas.dateHelper.getDstOffset() * 60 * 1000;
				reminders[i][0] = (int) ((calLongDateTimes[i] - zero + timeZone) / 86400000 - 13560);
				int channel;
				// The channel is looked up in the summary as stored first, then in its decoded
				// form; it stays -1 when neither matches.
				if ((channel = indexOfChannel(strTitles[i], false)) < 0) {
					channel = indexOfChannel(strTitles[i], true);
				}
				reminders[i][1] = channel;
			}
			return reminders;
		}
		return null;
	}

	/**
	 * Returns the first channel whose name occurs in the text, or -1, so channel order decides
	 * between overlapping names.
	 */
	private int indexOfChannel(final String title, final boolean decode) {
		int index = -1;
		final int channelCount = TvCanvas.channelCount;
		String text = decode ? decodeText(title) : title;
		for (int i = 0; i < channelCount; i++) {
			if (text.indexOf(TvCanvas.channelNames[i]) > -1) {
				index = i;
				break;
			}
		}
		return index;
	}

	// Maps negative bytes through the charset table, dropping zero bytes.
	private String decodeText(final String summary) {
		final CharsetTable charset = TvCanvas.encoder;
		final byte[] bytes = summary.getBytes();
		int count = 0;
		for (int i = 0, length = bytes.length; i < length; i++) {
			if (bytes[i] != 0) {
				count++;
			}
		}
		final char[] chars = new char[count];
		int index = 0;
		for (int i = 0, length = bytes.length; i < length; i++) {
			final byte code = bytes[i];
			if (code != 0) {
				// Bytes above zero are kept as ASCII. A negative byte b maps to table index b +
				// 128, so -1 reads position 127 and -128 reads position 0.
				chars[index++] = code > 0 ? (char) code : charset.chars.charAt(code + 128);
			}
		}
		return new String(chars);
	}

	/**
	 * The offset is static and stays in force until it is replaced.
	 */
	public final void setTimeOffset(final long nextOffset) {
		timeOffset = nextOffset;
	}
	private String[] readField(final int field) {
		final ObjectList objectList = new ObjectList();
		try {
			for (Enumeration it = events.items(); it.hasMoreElements();) {
				final Event event = (Event)it.nextElement();
				// Field 0 reads summaries; any other value reads the date field chosen by mode. An
				// event without the field gives "" or "0" (1970), so both passes keep every event
				// in the same place.
				try {
				if (field == 0) {
					objectList.add(
							event.getString(Event.SUMMARY, 0)
							);
				}
				else  {
					objectList.add(
							String.valueOf(event.getDate(mode == 0 ? Event.START : Event.END, 0))
							);
				}
				}
				catch (RuntimeException e) {
					objectList.add(field == 0 ? "" : "0");
				}
			}
		}
		catch (Exception e) {}
		// No events, or a failure before any event was read, gives null rather than an empty
		// array.
		final int length = objectList.size();
		String[] retValue = null;
		if (length > 0) {

			retValue = new String[length];
			objectList.copyTo(retValue);
		}
		return retValue;
	}

	/**
	 * Removes only the first event whose date field, chosen by mode, equals the key's timestamp
	 * and whose summary contains the title. Returns false when none matches.
	 */
	public final boolean removeEntry(final String strTitle, final int[]favKey,final boolean decode) {
		boolean removed = false;
		final long calLong = toTimestamp(favKey);
		try {
			for (Enumeration it = events.items() ; it.hasMoreElements(); ) {
				final Event event = (Event)it.nextElement();
				try {
				final String summary = event.getString(Event.SUMMARY, 0);
				final String text = decode ? decodeText(summary) : summary;
				if (calLong == event.getDate(mode == 0 ? Event.START : Event.END, 0) &&
						text.indexOf(strTitle) > -1) {

					events.removeEvent(event);
					removed = true;
					break;
				}
				}
				catch (RuntimeException e) {
					// an event without a summary or a time is none of ours
				}
			}
		}
		catch (PIMException e) {
		}
		return removed;
	}

	/**
	 * Inverse of the day numbering in loadEntries: key {1, c, 600} with no DST, zone or offset
	 * gives 13561 × 86400000 + 600 × 60000 = 1171706400000.
	 */
	private long toTimestamp(final int[] favKey) {
		return  (favKey[0] + 13560) * 86400000l +
		(favKey[2] - TvCanvas.dateHelper.getDstOffset()) * 60 * 1000 - TvCanvas.dateHelper.getZoneOffset() - timeOffset;
	}

	public final void addEntry(String strTitle, long alarmLead, int[] favKey) {
		final long calLong = toTimestamp(favKey);
		TvCanvas.dateHelper.setTime(calLong);
		System.out.println("Write " + TvCanvas.dateHelper.format(10));
		final Event event = events.createEvent();
		try {
			if (events.isSupportedField(Event.SUMMARY)) {
				event.addString(Event.SUMMARY, Event.ATTR_NONE, strTitle);
			}
			if (mode == 0 && events.isSupportedField(Event.START)) {
				event.addDate(Event.START, Event.ATTR_NONE, calLong);
			}
			if (mode == 0 && events.isSupportedField(Event.ALARM)) {
				// In mode 0 the alarm is 600 seconds, so it fires ten minutes before the start;
				// alarmLead is used only in mode 1.
				event.addInt(Event.ALARM, Event.ATTR_NONE, 600);
			}
			if (mode == 1 && events.isSupportedField(Event.END)) {
				event.addDate(Event.END, Event.ATTR_NONE, calLong);
			}
			// vendor-specific extended fields
			if (mode == 1 && events.isSupportedField(16777224)) {
				// The extended date is set alarmLead milliseconds before the show time.
				event.addDate(16777224, Event.ATTR_NONE, calLong - alarmLead);
			}
			if (mode == 1 && events.isSupportedField(16777218)) {
				event.addInt(16777218, Event.ATTR_NONE, 16);
			}
		}
		catch (Exception e) {
			System.out.println(" not greate");
		}
		// The commit is tried even when adding a field failed, so a partly filled event may be
		// stored.
		try {
			event.commit();
		}
		catch (PIMException e) {
			System.out.println(" not added");
		}
	}
}
