/*
 * Stand-in for the game's servers, on loopback (the JDK's com.sun.net.httpserver):
 * - /update, the update check: answers the {"file":[...]} JSON from the versions it is sent and the
 *   files in its folder named NAME_VERSION.apk or NAME_VERSION.zip; the folder's site.properties
 *   gives forumUrl, officialUrl, forumHomeUrl, new_user and musicFlag;
 * - /files/NAME, that folder's files, honouring a "bytes=N-" RANGE header with 206;
 * - /log, the launcher's log events;
 * - /jule/check, the JuLe user check: "success" when the user's balance covers the money;
 * - /360/order, the 360 order: userid, token, orderId and username as JSON.
 * Run alone: java stubserver.StubServer PORT FOLDER
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one HttpServer bound to the loopback address, whose handlers run on a cached thread pool,
 * read their form body through readForm and answer with text through reply. The update handler
 * looks in the folder for the file with the highest version above the client's, builds its JSON by
 * hand with field, and points the client at sendFile, which serves from the same folder. State
 * shared by concurrent requests is kept in a synchronized list, a concurrent map and an atomic
 * counter. Tests construct the server, call start, seed balances with setBalance, read
 * getLogEvents and call stop.
 */
public class StubServer {
	/**
	 * The JSON fields follow this order, and each key is written even when site.properties lacks
	 * it, as an empty string.
	 */
	private static final String[] SITE_KEYS = { "forumUrl", "officialUrl", "forumHomeUrl", "new_user", "musicFlag" };

	private final HttpServer server;
	/**
	 * A cached pool lets requests run at the same time, which is why the shared fields below are
	 * thread-safe.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File folder;
	/**
	 * Each /log request adds "flag fileName", and a missing field appears as "null".
	 */
	private final List<String> logEvents = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Keyed by platUserId; a user with no entry always fails the JuLe check.
	 */
	private final Map<String, Float> balances = new ConcurrentHashMap<String, Float>();
	/**
	 * Numbers 360 orders from 1, shared by all appIds.
	 */
	private final AtomicInteger orderCount = new AtomicInteger();

	public StubServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/update", exchange -> reply(exchange, 200, update(readForm(exchange), exchange.getRequestHeaders().getFirst("Host"))));
		server.createContext("/files/", this::sendFile);
		server.createContext("/log", exchange -> {
			Map<String, String> form = readForm(exchange);
			logEvents.add(form.get("flag") + " " + form.get("fileName"));
			reply(exchange, 200, "ok");
		});
		server.createContext("/jule/check", exchange -> reply(exchange, 200, juleCheck(readForm(exchange))));
		server.createContext("/360/order", exchange -> reply(exchange, 200, order360(readForm(exchange))));
		// The executor has to be set before start is called.
		server.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		// A missing argument throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
		// NumberFormatException.
		new StubServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("stub server on port " + args[0] + ", serving " + args[1]);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		// stop(0) does not wait for open exchanges, and shutdownNow interrupts handlers that are
		// still running.
		server.stop(0);
		executor.shutdownNow();
	}

	public List<String> getLogEvents() {
		// This is the live synchronized list, so a caller that iterates it has to synchronize on
		// it.
		return logEvents;
	}

	/** The JuLe balance of a platform user; 0 unless set. */
	public void setBalance(String platUserId, float money) {
		// ConcurrentHashMap rejects a null key, so a null id throws NullPointerException.
		balances.put(platUserId, money);
	}

	private String update(Map<String, String> form, String host) throws IOException {
		// Sending resVersion at all, even empty, makes this a resource check answered from .zip
		// files.
		boolean resourceCheck = form.containsKey("resVersion");
		String current = resourceCheck ? form.get("resVersion") : form.get("apkVersion");
		String ending = resourceCheck ? ".zip" : ".apk";
		File newest = null;
		// Starting from the client's version means only a strictly newer file wins; a null version
		// compares as "0". Example: client 1.2 with game_1.9.apk and game_1.10.apk offers 1.10,
		// because 10 > 9 as numbers.
		String newestVersion = current;
		File[] files = folder.listFiles();
		// listFiles gives null for a missing or unreadable folder, which is answered as no update.
		for (File file : files == null ? new File[0] : files) {
			String version = versionOf(file.getName(), ending);
			// When two files share a version the first one listed wins, and listFiles returns
			// files in no fixed order.
			if (version != null && compareVersions(version, newestVersion) > 0) {
				newest = file;
				newestVersion = version;
			}
		}
		StringBuilder json = new StringBuilder("{\"file\":[{\"cmd\":").append(resourceCheck ? 2 : 1);
		json.append(",\"updateFlag\":").append(newest == null ? 0 : 1);
		if (!resourceCheck) {
			Properties site = new Properties();
			File siteFile = new File(folder, "site.properties");
			if (siteFile.exists()) {
				InputStream in = new FileInputStream(siteFile);
				site.load(in);
				in.close();
			}
			// Site fields are sent with every app check, whether or not an update exists.
			for (String key : SITE_KEYS) {
				field(json, key, site.getProperty(key, ""));
			}
		}
		if (newest != null) {
			// URLEncoder writes a space as '+', which URLDecoder in sendFile turns back into a
			// space.
			String url = "http://" + host + "/files/" + URLEncoder.encode(newest.getName(), "UTF-8");
			field(json, "title", newest.getName());
			field(json, "content", newest.getName() + " " + newestVersion);
			field(json, "url", url);
			// The remainder lies between -9999 and 9999, so ident ends up between 0 and 9999.
			field(json, "ident", String.valueOf(Math.abs(newest.getName().hashCode() % 10000)));
			field(json, "fileSize", String.valueOf(newest.length()));
			field(json, "newVer", newestVersion);
			field(json, "zipName", newest.getName());
			field(json, "downUrl", url);
		}
		return json.append("}]}").toString();
	}

	/** "2" for res_2.zip with ending ".zip"; null for a name without a version or of another ending. */
	static String versionOf(String name, String ending) {
		int underscore = name.lastIndexOf('_');
		// Only the name is lowercased, so the ending passed in must already be lowercase; the last
		// underscore is used, so "my_game_1.2.apk" gives "1.2".
		if (!name.toLowerCase().endsWith(ending) || underscore < 0) {
			return null;
		}
		return name.substring(underscore + 1, name.length() - ending.length());
	}

	/** Compares dotted versions part by part as numbers; a part that is not a number counts 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns 1;
			// "1.0" equals "1" because a missing part counts 0.
			int diff = Long.compare(part(x, i), part(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		try {
			// Spaces around a part are ignored, and a part too large for a long also counts 0.
			return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void sendFile(HttpExchange exchange) throws IOException {
		// The raw path is decoded only after the prefix is removed, so %20 in a name maps to a
		// space in the file name.
		String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), "UTF-8");
		File file = new File(folder, name);
		// Only plain files directly inside the folder are served; an empty name resolves to the
		// folder itself and also gets 404.
		if (name.contains("/") || name.contains("\\") || !file.isFile()) {
			reply(exchange, 404, "not found");
			return;
		}
		long length = file.length();
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Only the open-ended "bytes=N-" form is read; "bytes=0-99" is ignored and the whole file
		// is sent with 200, while a non-numeric N throws NumberFormatException.
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			start = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
		}
		if (start > length) {
			reply(exchange, 416, "bad range");
			return;
		}
		// Example: a 100-byte file with Range bytes=40- gets "bytes 40-99/100", status 206 and 60
		// bytes.
		if (start > 0) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		// For sendResponseHeaders -1 means no body and 0 means chunked, so an empty file, or a
		// start equal to its length, is sent as -1.
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start == 0 ? -1 : length - start);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		OutputStream out = exchange.getResponseBody();
		try {
			in.seek(start);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private String juleCheck(Map<String, String> form) {
		// String.valueOf turns a missing id into "null", so the lookup misses instead of throwing
		// on the map's null key.
		Float balance = balances.get(String.valueOf(form.get("platUserId")));
		// A missing or non-numeric money throws before a reply is written. Example: balance 6 with
		// money 6 gives success, and with money 6.5 gives fail.
		float money = Float.parseFloat(form.get("money"));
		return balance != null && balance >= money ? "success" : "fail";
	}

	private String order360(Map<String, String> form) {
		StringBuilder json = new StringBuilder("{");
		field(json, "userid", form.get("userid"));
		// A fresh 32-hex-digit token is made for every order.
		field(json, "token", UUID.randomUUID().toString().replace("-", ""));
		// Example: the third order overall for appId 42 gets "42-3"; a missing appId gives
		// "null-3".
		field(json, "orderId", form.get("appId") + "-" + orderCount.incrementAndGet());
		field(json, "username", "player" + form.get("userid"));
		return json.append('}').toString();
	}

	/** Appends ,"key":"value" (no comma after an opening brace or a comma). */
	private static void field(StringBuilder json, String key, String value) {
		if (json.charAt(json.length() - 1) != '{' && json.charAt(json.length() - 1) != ',') {
			json.append(',');
		}
		// Backslashes are escaped before quotes, so the backslash added to a quote is not doubled.
		// A null value is written as "".
		json.append('"').append(key).append("\":\"").append(value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		// The whole body is read before parsing; a request with no body gives an empty form.
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		// Pairs without '=' or with an empty key are dropped, a repeated key keeps its last value,
		// and "a=b=c" gives a the value "b=c".
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		// The length counts UTF-8 bytes, not chars, so Chinese text still gets a correct
		// Content-Length.
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		// Closing the body finishes the exchange.
		out.close();
	}
}
