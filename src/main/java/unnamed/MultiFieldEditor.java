/*
 * Edits one value split over several masked fields. It keeps the index of the field that holds the
 * cursor and maps between a cursor inside that field and an offset in the joined text. Movement
 * crosses to a neighbouring field only after the current one reports it is valid, and typed
 * characters go to the current field.
 */
package unnamed;

public abstract class MultiFieldEditor implements InputState {

	protected MaskedTextField[] fields;

	private int current = 0;
	public MultiFieldEditor(final MaskedTextField[] fields) {
		this.fields = fields;
	}
	public final boolean moveLeft() {
		// The cursor stays inside the field while the move succeeds and the cursor is not
		// negative. An invalid field blocks leaving it, and at the first field the key is still
		// consumed.
		if (fields[current].moveLeft() && fields[current].getCursor() >= 0) {
			return true;
		}
		if (!fields[current].isValid()) {
			return true;
		}
		if (current == 0) {
			return true;
		}
		// Once the current field is finished and valid, focus moves back one field, to its last
		// character.
		current--;
		return fields[current].setCursor(fields[current].getText().length() - 1);
	}
	public final boolean moveRight() {
		if (fields[current].moveRight() && fields[current].getCursor() < fields[current].getCapacity()) {
			return true;
		}
		if (!fields[current].isValid()) {
			return true;
		}
		if (current == (fields.length - 1)) {
			return true;
		}
		current++;
		return fields[current].setCursor(0);
	}
	public final boolean backspace() {
		if (!moveLeft()) {
			return false;
		}
		// Deletion happens at the position moveLeft reached, which may be the last character of
		// the previous field.
		return fields[current].delete();
	}
	public final boolean accept(final char c, final boolean insert) {
		return fields[current].accept(c, insert);
	}
	public final char[] getChars() {
		return getText().toCharArray();
	}
	public final String getText() {
		final StringBuffer b = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			b.append(fields[i].getChars());
		}
		return new String(b);
	}
	public final int getCursor() {
		// The offset is the sum of the earlier field lengths plus the local cursor: lengths 2 and
		// 2 with cursor 1 in field 1 give 3.
		int offset = fields[current].getCursor();
		for (int i = 0; i < current; i++) {
			offset += fields[i].getLength();
		}
		return offset;
	}
	public final boolean setCursor(int index) {
		if (index < 0) {
			return false;
		}
		// Walks the fields subtracting their lengths: index 3 over lengths 2 and 2 lands on field
		// 1, cursor 1. An index past the total returns false and keeps current.
		for (int i = 0; i < fields.length; i++) {
			final int capacity = fields[i].getLength();
			if (index < capacity) {
				fields[i].setCursor(index);
				current = i;
				return true;
			}
			index -= capacity;
		}
		return false;
	}
	/**
	 * After clear the array is gone, so no other method may be called.
	 */
	public final void clear() {
		for (int i = 0; i < fields.length; i++) {
			fields[i] = null;
		}
		fields = null;
	}
	public final int getCurrentField() {
		return current;
	}
	public final void clearAll() {
		for (int i = 0; i < fields.length; i++) {
			fields[i].reset();
		}
	}
}
