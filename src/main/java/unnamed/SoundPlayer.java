package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
	String resource, mimeType;

	public SoundPlayer(final String resource, final String mime) {
		this.resource = resource;
		mimeType = mime;
	}

	public final void play() {
		// Resources load from /res/; media errors, and a phone that has no line to play on, are
		// ignored and nothing is played.
		final InputStream in = this.getClass().getResourceAsStream("/res/" + resource);
		try {
			Player player = Manager.createPlayer(in, mimeType);
			player.start();
		}
		catch (MediaException me) {
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
	}
}
