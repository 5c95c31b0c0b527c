package unnamed;

import guide.GuideServer;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in-process in MicroEmulator (one start per test class, each in a JVM of its
 * own), against the guide server stand-in, and presses its keys as a person would.
 */
final class Phone {
	static TvCanvas tv;
	static GuideServer server;

	/** Starts the guide server and the MIDlet; returns once the first screen is up. */
	static void start() throws Exception {
		server = new GuideServer("stubs/guide/guide.txt");
		int port = server.start(0);
		// The MIDlet's HTTP goes through this proxy, so whatever host it names reaches the local
		// guide server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("microedition.profiles", "MIDP-2.0");
		System.setProperty("microedition.platform", "MicroEmulator");
		System.setProperty("microedition.pim.version", "1.0");
		System.setProperty("java.awt.headless", "true");
		// the record store and the calendar live in a home of this run's own
		File home = File.createTempFile("phone", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("pim.file", new File(home, "calendar.dat").getPath());
		launch();
	}

	/** Exits with '#' (unless it has exited) and starts the MIDlet again, as a person restarts it. */
	static void restart() throws Exception {
		Field instance = TvCanvas.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A live instance means the MIDlet still runs, so '#' exits it and saves.
		if (instance.get(null) != null) {
			press('#');
		}
		// Cleared so launch waits for the new MIDlet, not the old one.
		djaz.tv.TVControl.instance = null;
		launch();
		// a restarted phone loads the classes anew, and BaseItem works out its full-screen flag again
		BaseItem.remindersOn = TvCanvas.pimSupported && TvCanvas.remindersEnabled;
	}

	/** Ends the MIDlet as a closed window does, with no '#' or Выход, and starts it again. */
	static void reopen() throws Exception {
		Field instance = TvCanvas.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// With no instance, restart sends no '#' and nothing is saved.
		instance.set(null, null);
		restart();
	}

	private static void launch() throws Exception {
		new Thread() {
			public void run() {
				// With the system class loader the test and the MIDlet share one TvCanvas class
				// and its static fields.
				Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "djaz.tv.TVControl" });
			}
		}.start();
		Field instance = TvCanvas.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Waits up to 600 × 50 ms = 30 s for the MIDlet, its canvas and a screen mode other than
		// 0.
		for (int i = 0; i < 600 && (djaz.tv.TVControl.instance == null || instance.get(null) == null || mode() == 0); i++) {
			Thread.sleep(50);
		}
		tv = TvCanvas.getInstance();
		settle();
		paint();
	}

	/** First start: Settings' Готово, then ticks the first two channels and downloads them. */
	static void download() throws Exception {
		start();
		choose("okButton");
		menu(3);
		press(Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		choose("secondaryButton");
	}

	static int mode() {
		return TvCanvas.getScreenMode(TvCanvas.getInstance());
	}

	static ItemList screen() {
		return TvCanvas.getScreen(tv);
	}

	/** Builds and draws the current screen, as the phone does after every key. */
	static void paint() {
		tv.paint(Image.createImage(TvCanvas.canvasWidth, TvCanvas.canvasHeight).getGraphics());
	}

	/** Presses keys: a game action (Canvas.UP, ...) as itself, or a key code such as '5'. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			// A game action is turned into the phone's key code for it; any other value is sent as
			// a key code.
			int code = key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT || key == Canvas.FIRE
					? tv.getKeyCode(key) : key;
			tv.keyPressed(code);
			settle();
			paint();
		}
	}

	/** Waits until the worker thread (download, unpacking, search) has finished. */
	static void settle() throws InterruptedException {
		// 30 ms lets a key's worker start; then up to 400 × 50 ms = 20 s for it to end, and 100 ms
		// for the last repaint.
		Thread.sleep(30);
		Thread worker;
		for (int i = 0; i < 400 && (worker = ScreenCanvas.worker) != null && worker.isAlive(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
	}

	/** Moves the focus down to the item a TvCanvas field holds, then presses FIRE on it. */
	static void choose(String canvasField) throws Exception {
		Object item = get(tv, canvasField);
		// At most 60 DOWN presses; FIRE is pressed even if the item was never reached.
		for (int i = 0; i < 60 && screen().getItems().get(screen().selected) != item; i++) {
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
	}

	/** Opens main menu entry n (0 Каналы ... 8 Выход) from a viewing screen. */
	static void menu(int n) throws Exception {
		press(Canvas.FIRE);
		while (screen().selected != n) {
			press(screen().selected < n ? Canvas.DOWN : Canvas.UP);
		}
		press(Canvas.FIRE);
	}

	static Object get(Object owner, String name) throws Exception {
		// getDeclaredField sees only a class's own fields, so superclasses are searched in turn.
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The text of a schedule entry as the phone holds it. */
	static String text(byte[] entry) {
		return TvCanvas.encoder.decode(entry);
	}
}
