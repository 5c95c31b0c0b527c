package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import javax.microedition.lcdui.Canvas;

/**
 * Inflates a channel's stored feed, which the server sends gzip-compressed.
 */
final class Unpacker {
	/**
	 * Repaints c after every block while it works, when c is not null.
	 */
	static byte[] unpack(byte[] data, Canvas c) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		// Four times the input is only a starting size; the buffer grows if the feed inflates
		// further.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] block = new byte[1024];
		int count;
		// read gives -1 at the end of the stream; with 1024-byte blocks there is about one repaint
		// per kilobyte inflated.
		while ((count = in.read(block)) > 0) {
			out.write(block, 0, count);
			if (c != null) {
				c.repaint();
			}
		}
		in.close();
		return out.toByteArray();
	}
}
