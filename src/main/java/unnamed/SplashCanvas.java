/*
 * Shows a loading progress screen while run() fills the shared TvCanvas state from stored records
 * and /res resources: settings, keys, font and bar metrics, bar images, channels, theme, keyboard
 * map, favorites and, with PIM, reminders. After each step it calls refreshScreen, which bumps
 * frameCount for paint's progress drawing and repaints either this canvas or the one made by
 * createCanvas. The order matters: the encoder comes before every decode, settings before the
 * full-screen and height choice, the font before all metrics and measuring, and channels.ini
 * before createDefaultChannels.
 */
package unnamed;

import djaz.tv.TVControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen canvas
 */

public final class SplashCanvas extends ScreenCanvas implements Runnable {
	/**
	 * Copied into the TvCanvas instance at the start of run. A value of 4 enables the full-screen
	 * and height settings.
	 */
	public static short profile;
	/** Class used to look up resources */
	private Class prov = null;
	/**
	 * Canvas created by createCanvas, or null
	 */
	private static Canvas currentCanvas = null;
	private ByteArrayOutputStream temp = null;
	private int frameCount = 0;
	private int height = 0;
	private int width = 0;
	private boolean pimSupported;
	private Runtime runtime;
	// screen
	private SplashScreen screen;
	private String[] channelFields;

	/**
	 * Sets state 0 before creating class d, whose constructor then builds a SplashCanvas delegate.
	 * If that class cannot be loaded the result is null, and refreshScreen repaints this canvas
	 * instead.
	 */
	public static Canvas createCanvas() {
		ScreenCanvas.state = 0;
		try {
			currentCanvas = (Canvas) Class.forName("d").newInstance();
		} catch (Throwable e) {
			// canvas class not available on this device
		}
		return currentCanvas;
	}

	/**
	 * Constructor
	 */
	public SplashCanvas(int height, int width) {
		// Creates the worker thread for run(), which is not started here.
		worker = new Thread(this);
		// A zero size falls back to this canvas's own dimensions.
		this.height = height == 0 ? getHeight() : height;
		this.width = width == 0 ? getWidth() : width;
		screen = SplashScreen.getInstance();
		screen.setSize(this.height, this.width);
	}

	/**
	 * Keys are ignored while loading.
	 */
	public final void keyPressed(int key) {
	}

	/**
	 * Repaint screen
	 */
	private void refreshScreen() {
		frameCount++;
		if (currentCanvas != null) {
			currentCanvas.repaint();
			// Without the PIM property, serviceRepaints blocks until the frame is painted. With
			// it, the repaint is only queued.
			if (!pimSupported)
				currentCanvas.serviceRepaints();
		} else {
			repaint();
			if (!pimSupported)
				serviceRepaints();
		}
		// Collects garbage whenever free heap drops below 31000 bytes.
		if (runtime.freeMemory() < 31000L)
			runtime.gc();
	}

	/**
	 * Draws the loading progress.
	 */
	public final void paint(Graphics g) {
		screen.drawProgress(g, frameCount, null, 14);
	}

	/**
	 * Loads settings and resources.
	 */
	public final void run() {
		runtime = Runtime.getRuntime();
		screen.logo = loadImage("splash.png");
		pimSupported = (System.getProperty("microedition.pim.version") != null);
		refreshScreen();
		TvCanvas tv = TvCanvas.getInstance();
		tv.profile = profile;
		TvCanvas.pimSupported = pimSupported;
		TvCanvas.canvasHeight = TvCanvas.screenHeight = height;
		TvCanvas.canvasWidth = TvCanvas.screenWidth = width;
		refreshScreen();
		TvCanvas.encoder = new CharsetTable();
		String str = tv.readString("tv_option_0.5");
		tv.settings = new String[13];
		// Defaults, by how run reads them: 0 pending channel, 2 zone offset string, 3 last news
		// id, 4 store bytes, 5 filter mode, 7 height override, 8 full-screen flag, 9 phone layout,
		// 10 clock, 11 date format, 12 reminders. Entries 1 and 6 are not read here.
		if (str == null) {
			tv.settings[0] = "999";
			tv.settings[1] = "0";
			tv.settings[2] = "+0000";
			tv.settings[3] = "66";
			tv.settings[4] = "0";
			tv.settings[5] = "0";
			tv.settings[6] = "0";
			tv.settings[7] = "0";
			tv.settings[8] = "3";
			tv.settings[9] = "0";
			tv.settings[10] = "0";
			tv.settings[11] = "0";
			tv.settings[12] = "0";
		} else {
			// Appends "0|" fields until countDelimiters reports 13, padding shorter records with
			// zeros.
			for (; tv.countDelimiters(str) < 13; str += "0|") {
			}
			tv.settings = TvCanvas.splitPipe(str);
		}
		refreshScreen();
		if (tv.profile == 4) {
			tv.fullScreen = tv.settings[8].equals("1");
			// Full-screen mode changes the canvas height, so the height is read again afterwards.
			// A stored settings[7] above 50 overrides it, so "180" gives a height of 180.
			super.setFullScreenMode(tv.fullScreen);
			TvCanvas.screenHeight = TvCanvas.canvasHeight = height = getHeight();
			int j = Integer.parseInt(tv.settings[7]);
			if (j > 50) {
				TvCanvas.screenHeight = j;
				TvCanvas.canvasHeight = j;
				height = j;
			}
			screen.setSize(height, width);
		}
		TvCanvas.arrowImage = loadImage("res.png");
		str = tv.readString("tv_key_0.5");
		if (str != null) {
			// Twelve key codes in a fixed order, so the record must hold at least twelve.
			int[] keys = tv.parseInts(TvCanvas.splitPipe(str));
			// key
			TvCanvas.keyMainMenu = keys[0];
			TvCanvas.keyChannelMenu = keys[1];
			TvCanvas.keySelect = keys[2];
			TvCanvas.keyCancel = keys[3];
			TvCanvas.keyClock = keys[4];
			TvCanvas.keyErase = keys[5];
			TvCanvas.keyExit = keys[6];
			TvCanvas.keyLatch = keys[7];
			TvCanvas.keyPageMode = keys[8];
			TvCanvas.keyHome = keys[9];
			TvCanvas.keyEnd = keys[10];
			TvCanvas.keyEditFavorites = keys[11];
		} else {
			tv.setDefaultKeys();
		}
		// Runs after either source of key codes.
		tv.buildKeyArray();
		refreshScreen();
		byte[] data = loadResource("font_all.fnt");
		refreshScreen();
		if (data != null) {
			TvCanvas.font = new BitmapFont(data, loadResource("font_dig.fnt"), width, height);
		} else {
			TvCanvas.font = new TextRenderer(null, null, width, height);
		}
		refreshScreen();
		// Metrics come from the font height. A height of 10 gives row 12, bar 16, footer 12 (never
		// under 11) and menu top 14.
		tv.rowHeight = (TvCanvas.font.getHeight() + 2);
		TvCanvas.barHeight = (TvCanvas.font.getHeight() + 6);
		TvCanvas.footerHeight = tv.rowHeight < 11 ? 11 : tv.rowHeight;
		TvCanvas.menuTop = (TvCanvas.font.getHeight() + 4);
		// Room for four '0' digits, a colon and one pixel.
		tv.timeWidth = (TvCanvas.measureChar('0') << 2) + TvCanvas.measureChar(':') + 1;
		// Half the canvas height minus the menu top, rounded down to whole rows, then the menu top
		// is added back. For example, height 200, menu top 14 and row height 12 give
		// (100-14)/12*12+14 = 98.
		tv.menuMaxHeight = (TvCanvas.canvasHeight / 2 - TvCanvas.menuTop) / tv.rowHeight * tv.rowHeight + TvCanvas.menuTop;
		// The bar background has one color on the top and left edges, another on the bottom and
		// right, and a gradient filling the inside.
		Graphics gr = (TvCanvas.backgroundImage = Image.createImage(width, TvCanvas.barHeight)).getGraphics();
		gr.setColor(16773053);
		gr.drawLine(0, 0, width, 0);
		gr.drawLine(0, 0, 0, TvCanvas.barHeight - 1);
		gr.setColor(8678144);
		gr.drawLine(1, TvCanvas.barHeight - 1, width, TvCanvas.barHeight - 1);
		gr.drawLine(width - 1, 1, width - 1, TvCanvas.barHeight - 1);
		TvCanvas.fillGradient(gr, 1, 1, width - 1, TvCanvas.barHeight - 2, 16763904, 11767555, 1);
		// A full-width strip footerHeight tall, with a gradient fill and a line along its bottom
		// row.
		TvCanvas.topBarImage = Image.createImage(width, TvCanvas.footerHeight);
		refreshScreen();
		gr = TvCanvas.topBarImage.getGraphics();
		TvCanvas.fillGradient(gr, 0, 0, width, TvCanvas.footerHeight, 14937854, 10460157, 1);
		gr.setColor(8939008);
		gr.drawLine(0, TvCanvas.footerHeight - 1, width, TvCanvas.footerHeight - 1);
		refreshScreen();
		// set midlet variable
		tv.midlet = TVControl.instance;
		byte[] searchRecord = tv.readRecord("tv_searh_0.5");
		// Null when no search record exists, and ContextMenu.reload then keeps the menu hidden.
		TvCanvas.searchHistory = searchRecord != null ? TvCanvas.splitPipe(TvCanvas.encoder.decode(searchRecord)) : null;
		// channels.ini holds pairs of a name and a numeric id, so its field count halves to the
		// channel count.
		channelFields = TvCanvas.splitPipe(TvCanvas.encoder.decode(loadResource("channels.ini")));
		str = tv.readString("tv_chan_0.5");
		// The stored record holds three fields per channel (date, state, offset). Without it,
		// createDefaultChannels supplies zeros.
		String[] fields = str == null ? createDefaultChannels() : TvCanvas.splitPipe(str);
		refreshScreen();
		// seting.ini holds five hex colors, a decimal scroll delay and the sound URL, in that
		// order.
		String[] setting = TvCanvas.splitPipe(TvCanvas.encoder.decode(loadResource("seting.ini")));
		Theme.evenColor = Integer.parseInt(setting[0], 16);
		Theme.oddColor = Integer.parseInt(setting[1], 16);
		Theme.litColor = Integer.parseInt(setting[2], 16);
		Theme.dimColor = Integer.parseInt(setting[3], 16);
		Theme.textColor = Integer.parseInt(setting[4], 16);
		Theme.scrollDelay = Integer.parseInt(setting[5]);
		tv.soundUrl = setting[6];

		int j = TvCanvas.measureLongest(TvCanvas.splitPipe(tv.mainMenuText)) + 10;
		// At least half the canvas width: a canvas of 176 and a longest entry of 70 give max(88,
		// 80) = 88.
		tv.menuWidth = (TvCanvas.canvasWidth / 2 < j ? j : TvCanvas.canvasWidth / 2);

		refreshScreen();
		int k = 0;
		int n = 0;
		int count = 0;
		int channelCount = (TvCanvas.channelCount = (count = channelFields.length) / 2);
		tv.currentChannel = -1;
		TvCanvas.channelNames = new String[channelCount];
		tv.channelIds = new int[channelCount];
		tv.channelDates = new String[channelCount];
		tv.channelStates = new int[channelCount];
		tv.channelOffsets = new int[channelCount];
		// i walks the channels.ini pairs, k the stored triples and n the channel slot.
		for (int i = 0; i < count; i += 2) {
			TvCanvas.channelNames[n] = channelFields[i];
			tv.channelIds[n] = Integer.parseInt(channelFields[(i + 1)]);
			tv.channelDates[n] = fields[k];
			tv.channelStates[n] = Integer.parseInt(fields[(k + 1)]);
			tv.channelOffsets[n] = Integer.parseInt(fields[(k + 2)]);
			k += 3;
			n++;
		}
		tv.lastNewsId = Integer.parseInt(tv.settings[3]);
		tv.filterMode = Integer.parseInt(tv.settings[5]);
		tv.pendingChannel = Integer.parseInt(tv.settings[0]);
		tv.storeBytes = Integer.parseInt(tv.settings[4]);
		tv.phoneIndex = Integer.parseInt(tv.settings[9]);
		tv.showClock = Integer.parseInt(tv.settings[10]) == 1;
		tv.dateFormatIndex = Integer.parseInt(tv.settings[11]);
		TvCanvas.remindersEnabled = Integer.parseInt(tv.settings[12]) == 1;
		refreshScreen();
		data = loadResource("keyboard.map");
		fields = TvCanvas.splitPipe(TvCanvas.encoder.decode(data));
		// Eleven multi-tap sequences from seventeen fields. Keys 1 and 5 to 9 take the first of
		// two variants when phoneIndex is 0 and the second otherwise.
		MultiTapInput.keySequences = new char[11][];
		MultiTapInput.keySequences[0] = fields[0].toCharArray();
		MultiTapInput.keySequences[1] = (tv.phoneIndex == 0 ? fields[1].toCharArray() : fields[2].toCharArray());
		MultiTapInput.keySequences[2] = fields[3].toCharArray();
		MultiTapInput.keySequences[3] = fields[4].toCharArray();
		MultiTapInput.keySequences[4] = fields[5].toCharArray();
		MultiTapInput.keySequences[5] = (tv.phoneIndex == 0 ? fields[6].toCharArray() : fields[7].toCharArray());
		MultiTapInput.keySequences[6] = (tv.phoneIndex == 0 ? fields[8].toCharArray() : fields[9].toCharArray());
		MultiTapInput.keySequences[7] = (tv.phoneIndex == 0 ? fields[10].toCharArray() : fields[11].toCharArray());
		MultiTapInput.keySequences[8] = (tv.phoneIndex == 0 ? fields[12].toCharArray() : fields[13].toCharArray());
		MultiTapInput.keySequences[9] = (tv.phoneIndex == 0 ? fields[14].toCharArray() : fields[15].toCharArray());
		MultiTapInput.keySequences[10] = fields[16].toCharArray();
		refreshScreen();
		str = tv.readString("tv_favorite_0.5");
		if (str != null) {
			String[] favoriteFields = TvCanvas.splitPipe(str);
			// Three ints per favorite, and trailing fields that fall short of a triple are
			// dropped. Without the record, favorites is left as it was.
			count = favoriteFields.length / 3;
			tv.favorites = new int[count][];
			k = 0;
			for (n = 0; n < count; n++) {
				tv.favorites[n] = new int[3];
				tv.favorites[n][0] = Integer.parseInt(favoriteFields[k]);
				tv.favorites[n][1] = Integer.parseInt(favoriteFields[(k + 1)]);
				tv.favorites[n][2] = Integer.parseInt(favoriteFields[(k + 2)]);
				k += 3;
			}
		}
		(TvCanvas.dateHelper = new DateHelper()).setOffsetFromString(tv.settings[2]);
		long timeOffset;
		if (pimSupported && TvCanvas.remindersEnabled) {
			ReminderList reminders = ReminderList.getInstance();
			// A shift is applied only on platforms whose name contains a fixed model identifier:
			// the DST offset times 60000 plus the zone offset. Elsewhere it is 0.
			timeOffset = (System.getProperty("microedition.platform").indexOf("SIE-S75") > -1 ? TvCanvas.dateHelper.getDstOffset() * 60 * 1000 + TvCanvas.dateHelper.getZoneOffset() : 0L);
			// The offset is set before open, and dateHelper is refreshed before loadEntries.
			reminders.setTimeOffset(timeOffset);
			reminders.open();
			TvCanvas.dateHelper.refresh();

			tv.reminders = reminders
			        .loadEntries();
		}
		refreshScreen();
		// Runs only when createCanvas produced the wrapper canvas.
		if (currentCanvas != null)
			TvCanvas.initCanvas();
		refreshScreen();
	}

	private byte[] loadResource(String name) {
		// One buffer is reused and reset for every load, and toByteArray hands back a separate
		// copy.
		if (temp == null)
			this.temp = new ByteArrayOutputStream();
		temp.reset();
		int i = 0;
		byte[] data = null;
		// Resources resolve relative to this class, which is looked up once.
		if (prov == null)
			prov = getClass();
		try {
			StringBuffer path = new StringBuffer();
			InputStream in = prov.getResourceAsStream(
					path.append("/res/").append(name).toString());
			// Reads one byte at a time until the end of the stream.
			while ((i = in.read()) != -1)
				this.temp.write(i);
			in.close();
			data = temp.toByteArray();
		} catch (Exception e) {
			// a missing resource yields null
		}
		return data;
	}

	/**
	 * Returns null on failure after printing a message, so screen.logo or the arrow image may be
	 * null.
	 */
	private Image loadImage(String name) {
		Image image = null;
		try {
			StringBuffer path = new StringBuffer();
			path.append("/res/").append(name);
			image = Image.createImage(path.toString());
		} catch (Exception e) {
			System.out.println("????!");
		}
		return image;
	}

	private String[] createDefaultChannels() {
		// Three entries per channel, from two fields per channels.ini pair: 10 fields give 5
		// channels and 15 entries.
		int i = channelFields.length + channelFields.length / 2;
		String[] channels = new String[i];
		for (int j = 0; j < i; j += 3) {
			channels[j] = "0000-00-00";
			channels[(j + 1)] = "0";
			channels[(j + 2)] = "0";
		}
		return channels;
	}

	/**
	 * Repeated keys are ignored during loading too.
	 */
	public final void keyRepeated(int keyCode) {
	}
}
