// Stand-in for the TV guide's web server (the real one is not to be had): a small working
// replacement that answers the two requests DownloadTask makes, building each answer from the
// request and from its own data file (guide.txt beside it), dated from today (UTC). It listens on
// 127.0.0.1 only; the phone reaches it as the HTTP proxy (http.proxyHost/http.proxyPort), so the
// MIDlet's URLs stay http://tv.example/... Every request is logged to standard output.
//   java -cp target/classes guide.GuideServer [port [data file]]
package guide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class GuideServer {
	private static final Charset CP1251 = Charset.forName("windows-1251");
	private static final Pattern SCHEDULE = Pattern.compile("/mob4/0\\.5/([0-9-]+)/([0-9]+)\\.htm");
	private static final long DAY = 86400000L;

	/** Channel id to its TV days, each a list of "HHMM Title" entries. */
	private final Map<String, List<List<String>>> channels = new LinkedHashMap<String, List<List<String>>>();
	/** News items, newest first: id, days ago, headline, then the items. */
	private final List<List<String>> news = new ArrayList<List<String>>();
	private HttpServer server;

	public GuideServer(String dataFile) throws IOException {
		List<String> current = null;
		List<List<String>> days = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			if (line.startsWith("channel ")) {
				channels.put(line.substring(8).trim(), days = new ArrayList<List<String>>());
			} else if (line.equals("day")) {
				days.add(current = new ArrayList<String>());
			} else if (line.startsWith("news ")) {
				String[] head = line.substring(5).split(" ", 3);
				news.add(current = new ArrayList<String>());
				for (String part : head) {
					current.add(part);
				}
			} else {
				current.add(line);
			}
		}
	}

	/** Starts listening on 127.0.0.1 (port 0 picks a free one); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher schedule = SCHEDULE.matcher(path);
		String today = date("yyyy-MM-dd", today());
		byte[] body = null;
		String log;
		if (schedule.matches()) {
			List<List<String>> days = channels.get(schedule.group(2));
			if (days == null) {
				exchange.getResponseHeaders().add("TV_Length", "0");
				log = "no schedule for this channel";
			} else if (today.equals(schedule.group(1))) {
				log = "phone holds " + today + ": nothing newer";
			} else {
				body = gzip(feed(schedule.group(2), days));
				exchange.getResponseHeaders().add("TV_LastDate", today);
				exchange.getResponseHeaders().add("TV_LastNewsID", news.isEmpty() ? "0" : news.get(0).get(0));
				log = days.size() + " days";
			}
		} else if (path.equals("/mob/news.htm")) {
			body = newsList().getBytes(CP1251);
			log = "newest news item";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			System.out.println("GET " + exchange.getRequestURI() + " -> 404");
			return;
		}
		if (body != null) {
			exchange.getResponseHeaders().add("TV_Length", String.valueOf(body.length));
		}
		exchange.sendResponseHeaders(200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
		System.out.println("GET " + exchange.getRequestURI() + " -> " + log + (body == null ? "" : ", " + body.length + " bytes"));
	}

	/** {@code <start, hex seconds>|<days>|<channel id>|HHMM Title|...|}, in Windows-1251. */
	private byte[] feed(String channelId, List<List<String>> days) {
		StringBuilder feed = new StringBuilder();
		feed.append(Long.toHexString(today() / 1000)).append('|');
		feed.append(String.format("%02d", days.size())).append('|').append(channelId).append('|');
		for (List<String> day : days) {
			for (String programme : day) {
				feed.append(programme).append('|');
			}
		}
		return feed.toString().getBytes(CP1251);
	}

	/** {@code |<news id>|<headline>|<dd.mm.yyyy>|<item>|<item>}, newest news item only. */
	private String newsList() {
		StringBuilder list = new StringBuilder();
		if (!news.isEmpty()) {
			List<String> newest = news.get(0);
			list.append('|').append(newest.get(0)).append('|').append(newest.get(2)).append('|');
			list.append(date("dd.MM.yyyy", today() - Integer.parseInt(newest.get(1)) * DAY));
			for (String item : newest.subList(3, newest.size())) {
				list.append('|').append(item);
			}
		}
		return list.toString();
	}

	private static long today() {
		return System.currentTimeMillis() / DAY * DAY;
	}

	private static String date(String pattern, long millis) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(packed);
		out.write(data);
		out.close();
		return packed.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		GuideServer guide = new GuideServer(args.length > 1 ? args[1] : "stubs/guide/guide.txt");
		System.out.println("guide server stand-in on 127.0.0.1:" + guide.start(port));
	}
}
