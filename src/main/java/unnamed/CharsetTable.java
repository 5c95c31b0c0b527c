package unnamed;

/**
 * The Windows-1251 table that channels.ini, the record store and the server's feed use: bytes
 * below 0x80 are ASCII, chars holds the characters of bytes 0x80 to 0xFF.
 */
public final class CharsetTable {
	public final String chars;

	public CharsetTable() {
		// 64 characters listed for 0x80 to 0xBF plus 64 Cyrillic letters make 128, so byte b maps
		// to index b - 0x80.
		StringBuffer table = new StringBuffer(128);
		table.append("\u0402\u0403\u201a\u0453\u201e\u2026\u2020\u2021\u20ac\u2030\u0409\u2039"
				+ "\u040a\u040c\u040b\u040f\u0452\u2018\u2019\u201c\u201d\u2022\u2013\u2014"
				+ "\u0098\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u040e\u045e\u0408"
				+ "\u00a4\u0490\u00a6\u00a7\u0401\u00a9\u0404\u00ab\u00ac\u00ad\u00ae\u0407"
				+ "\u00b0\u00b1\u0406\u0456\u0491\u00b5\u00b6\u00b7\u0451\u2116\u0454\u00bb"
				+ "\u0458\u0405\u0455\u0457");
		// 0xC0 to 0xFF are the Cyrillic letters A to ya in Unicode order.
		for (char c = '\u0410'; c <= '\u044f'; c++) {
			table.append(c);
		}
		chars = table.toString();
	}

	/**
	 * One byte per char, so the result is exactly as long as the text.
	 */
	public final byte[] encode(String text) {
		int length = text.length();
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = toByte(text.charAt(i));
		}
		return bytes;
	}

	public final byte[] encodeChar(char c) {
		return new byte[] { toByte(c) };
	}

	public final String decode(byte[] bytes) {
		int length = bytes.length;
		char[] text = new char[length];
		for (int i = 0; i < length; i++) {
			// A byte from 0x80 to 0xFF is negative in Java; adding 128 gives its index, e.g. 0xC0
			// is -64, index 64, the first Cyrillic letter.
			text[i] = bytes[i] >= 0 ? (char) bytes[i] : chars.charAt(bytes[i] + 128);
		}
		return new String(text);
	}

	// A character the table does not hold becomes '?'.
	private byte toByte(char c) {
		if (c < 0x80) {
			return (byte) c;
		}
		// A linear search of the 128 entries for each non-ASCII character.
		int index = chars.indexOf(c);
		return index < 0 ? (byte) '?' : (byte) (index + 0x80);
	}
}
