package unnamed;

public abstract class MultiFieldEditor implements InputState {

	protected MaskedTextField[] fields;

	private int current = 0;
	/**
	 * Treats several masked fields as one text, with current indexing the active field.
	 */
	public MultiFieldEditor(final MaskedTextField[ ] old) {
		fields = old;
	}
	public final boolean isFull() {
		if (fields[current].isFull() && fields[current].getMaxLength() >= 0) {
			return true;
		}
		if (!fields[current].isValid()) {
			return true;
		}
		if (current == 0) {
			return true;
		}
		// Once the current field is finished and valid, focus moves back one field before the key
		// test.
		current--;
		return fields[current].isKeyAllowed(fields[current].getText().length() - 1);
	}
	public final boolean isEmpty() {
		if (fields[current].isEmpty() && fields[current].getMaxLength() < fields[current].getCapacity()) {
			return true;
		}
		if (!fields[current].isValid()) {
			return true;
		}
		if (current == (fields.length - 1)) {
			return true;
		}
		// Moves focus to the next field, unless this is already the last one.
		current++;
		return fields[current].isKeyAllowed(0);
	}
	public final boolean isEditing() {
		if (!isFull()) {
			return false;
		}
		return fields[current].delete();
	}
	public final boolean accept(final char c, final boolean signed) {
		return fields[current].accept(c, signed);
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
	public final int getMaxLength() {
		int offset = fields[current].getMaxLength();
		for (int i = 0; i < current; i++) {
			// The position is counted across fields, e.g. lengths 2 and 2 with current 1 and
			// offset 1 give 3.
			offset += fields[i].getLength();
		}
		return offset;
	}
	public final boolean isKeyAllowed(int index) {
		if (index < 0) {
			return false;
		}
		for (int i = 0; i < fields.length; i++) {
			final int capacity = fields[i].getLength();
			if (index < capacity) {
				fields[i].isKeyAllowed(index);
				current = i;
				return true;
			}
			// Maps a global index onto a field by subtracting each field's length in turn.
			index -= capacity;
		}
		return false;
	}
	public final void clear() {
		for (int i = 0; i < fields.length; i++) {
			fields[i] = null;
		}
		// Clearing drops the fields, so any later call needs a new array.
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
