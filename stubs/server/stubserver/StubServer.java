/*
 * Routes each request by Host header and path to the image, download, redirect-page,
 * social-network or app handlers, which all read and write one table store guarded by a single
 * lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in server for tests and local runs (not part of the app). One JDK HttpServer (port 80) and
 * HttpsServer (port 443) on a loopback address answer every host the app names: the app's own API
 * (AppApi), Sina Weibo, Tencent QQ Weibo and RenRen (SnsApi), and the images those answers point to.
 * State lives in memory and starts from stubs/server/seed.json. It also starts the chat server,
 * Debian's prosody with stubs/prosody.cfg.lua, on the same address, port 5222.
 *
 * System properties: stub.ip (default 127.0.0.1), jdk.net.hosts.file (written with every host),
 * stub.keystore (PKCS12, password "changeit", alias "stub"; no HTTPS without it).
 */
public class StubServer {

	/** Every host name the app's code contains. */
	static final String[] HOSTS = { "api.socialapp.example", "api.clubsite.example", "api.service.example",
			"api.social-app.example", "api.socialhub.example", "api.starcircle.example", "api.albumhub.example",
			"api.photoclub.example", "api.sample-community.example", "www.socialhub.example", "socialhub.example",
			"chat.socialhub.example", "im.socialhub.example", "api.weibo.com", "open.t.qq.com", "api.renren.com",
			"graph.renren.com" };
	/** Base of every image URL the stub hands out. */
	static final String IMG = "http://www.socialhub.example/img/";

	private static StubServer instance;

	final Object lock = new Object();
	Map<String, Object> config;
	final Map<String, List<Map<String, Object>>> db = new HashMap<String, List<Map<String, Object>>>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final AppApi app = new AppApi(this);
	final SnsApi sns = new SnsApi(this);
	/** The chat server, Debian's prosody, run from stubs/prosody.cfg.lua with its data beside the hosts file. */
	private Process prosody;
	private File chatData;
	private HttpServer http;
	private HttpsServer https;

	/** Starts the servers once per JVM and returns the running instance. */
	public static synchronized StubServer start() {
		if (instance != null) return instance;
		final StubServer s = new StubServer();
		final Exception[] error = new Exception[1];
		// Threads inherit daemon status: binding from a daemon thread makes the servers' own
		// dispatcher threads daemons too, so they never keep a finished JVM alive.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					s.bind();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		}, "stub-server-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (error[0] != null) throw new IllegalStateException("StubServer could not start", error[0]);
		instance = s;
		return s;
	}

	private void bind() throws Exception {
		load();
		String ip = System.getProperty("stub.ip", "127.0.0.1");
		writeHosts(ip);
		InetAddress addr = InetAddress.getByName(ip);
		http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
		http.start();
		startChat(ip);
		String ks = System.getProperty("stub.keystore");
		if (ks == null || !new File(ks).isFile()) {
			System.err.println("StubServer: no stub.keystore, HTTPS is off");
			return;
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		https.createContext("/", this::handle);
		https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
		https.start();
	}

	private void startChat(String ip) throws Exception {
		// The chat data folder sits beside the hosts file, or beside target/hosts when
		// jdk.net.hosts.file is unset.
		chatData = new File(new File(System.getProperty("jdk.net.hosts.file", "target/hosts")).getAbsoluteFile()
				.getParentFile(), "prosody");
		chatData.mkdirs();
		ProcessBuilder pb = new ProcessBuilder("prosody", "--config",
				new File("stubs/prosody.cfg.lua").getAbsolutePath(), "-F");
		pb.environment().put("PROSODY_DATA", chatData.getPath());
		pb.environment().put("STUB_IP", ip);
		pb.redirectErrorStream(true).redirectOutput(new File(chatData, "prosody.log"));
		prosody = pb.start();
		Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket socket = new java.net.Socket(ip, 5222)) {
				return;
			} catch (IOException e) {
				if (!prosody.isAlive()) break;
				Thread.sleep(100);
			}
		}
		throw new IOException("prosody did not start, see " + chatData + "/prosody.log");
	}

	/**
	 * Creates or updates the chat account <app_id>_<user_id> with the password XmppService logs in
	 * with, the user's own access token: the account file of prosody's internal_plain store.
	 */
	void chatAccount(String user, String password) {
		StringBuilder name = new StringBuilder();
		for (char c : user.toCharArray()) {
			name.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("%%%02x", (int) c));
		}
		File dir = new File(chatData, "im%2esocialhub%2eexample/accounts");
		dir.mkdirs();
		try {
			Files.write(new File(dir, name + ".dat").toPath(), ("return {\n\t[\"password\"] = \"" + password
					+ "\";\n};\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drops everything stored since the start and reloads the seed. */
	public static synchronized void reset() {
		StubServer s = start();
		synchronized (s.lock) {
			s.load();
		}
	}

	/** The rows a table holds now, as a live list: a test reads what was stored, or adds rows as the back office would. */
	public static List<Map<String, Object>> table(String name) {
		StubServer s = start();
		synchronized (s.lock) {
			return s.rows(name);
		}
	}

	/** Sets one of the seed's settings, as the back office would; reset() restores the seed. */
	public static void config(String key, String value) {
		StubServer s = start();
		synchronized (s.lock) {
			s.config.put(key, value);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	private void writeHosts(String ip) throws IOException {
		String file = System.getProperty("jdk.net.hosts.file");
		if (file == null) return;
		StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
		for (String h : HOSTS) sb.append(ip).append(' ').append(h).append('\n');
		File f = new File(file);
		if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- seed and store

	@SuppressWarnings("unchecked")
	private void load() {
		String text;
		try {
			text = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Map<String, Object> seed = (Map<String, Object>) Json.parse(text);
		db.clear();
		images.clear();
		config = (Map<String, Object>) seed.remove("config");
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Object o : (List<Object>) e.getValue()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> c : ((Map<String, Object>) o).entrySet()) {
					// Every seeded value is stored as a string, so seeded numbers and booleans
					// come back as text; num() and the string comparisons in find and where rely
					// on this.
					row.put(c.getKey(), c.getValue() == null ? null : String.valueOf(c.getValue()));
				}
				rows.add(row);
			}
			db.put(e.getKey(), rows);
		}
		placeholders(seed);
		placeholders(config);
	}

	/** Gives every image URL named by the seed a small generated picture. */
	@SuppressWarnings("unchecked")
	private void placeholders(Object o) {
		if (o instanceof Map) {
			for (Object v : ((Map<String, Object>) o).values()) placeholders(v);
		} else if (o instanceof List) {
			for (Object v : (List<Object>) o) placeholders(v);
		} else if (o instanceof String && ((String) o).startsWith(IMG)) {
			String key = imageKey((String) o);
			if (!images.containsKey(key)) images.put(key, placeholder(key));
		}
	}

	/**
	 * Each placeholder is a solid 32x32 PNG whose colour comes from the key's hash, not a real
	 * picture.
	 */
	static byte[] placeholder(String key) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(key.hashCode() & 0xFFFFFF);
		for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Size variants (origin/small/middle, thumbnail/bmiddle/large, QQ's trailing /0) share one picture. */
	static String imageKey(String url) {
		String p = url.replaceFirst("^https?://[^/]+", "");
		p = p.replaceAll("/(origin|small|middle|thumbnail|bmiddle|large)/", "/");
		return p.replaceFirst("/\\d+$", "");
	}

	/** Stores uploaded bytes and returns the origin URL; small/middle variants are served too. */
	String storeImage(String kind, byte[] bytes) {
		String url = IMG + kind + "/origin/" + nextId("images:" + kind) + ".jpg";
		// Uploaded bytes are kept exactly as sent, with no decoding or resizing.
		images.put(imageKey(url), bytes);
		return url;
	}

	List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> r = db.get(table);
		if (r == null) db.put(table, r = new ArrayList<Map<String, Object>>());
		return r;
	}

	Map<String, Object> find(String table, String key, String value) {
		if (value == null) return null;
		for (Map<String, Object> r : rows(table)) if (value.equals(r.get(key))) return r;
		return null;
	}

	List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		outer:
		for (Map<String, Object> r : rows(table)) {
			for (int i = 0; i < kv.length; i += 2) if (!String.valueOf(kv[i + 1]).equals(r.get(kv[i]))) continue outer;
			out.add(r);
		}
		return out;
	}

	/** Next free numeric id of a table (one more than the highest id stored or handed out). */
	String nextId(String table) {
		long max = 0;
		for (Map<String, Object> r : rows(table)) max = Math.max(max, num(r.get("id")));
		Object last = config.get("last_id:" + table);
		if (last != null) max = Math.max(max, num(last));
		// Handed-out ids are remembered in config under last_id:<table>, so a deleted row's id is
		// not reused until reset() reloads the seed.
		config.put("last_id:" + table, String.valueOf(max + 1));
		return String.valueOf(max + 1);
	}

	Map<String, Object> insert(String table, Object... kv) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", nextId(table));
		for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
		rows(table).add(row);
		return row;
	}

	String cfg(String key) {
		Object v = config.get(key);
		return v == null ? null : String.valueOf(v);
	}

	static long num(Object o) {
		try {
			return o == null ? 0 : (long) Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static long parseTime(Object s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(String.valueOf(s)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	/** One parsed request. */
	static class Req {
		String method, host, path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		String p(String k) {
			String v = params.get(k);
			return v == null || v.isEmpty() ? null : v;
		}

		String need(String k) {
			String v = p(k);
			// An empty parameter counts as missing, because p() returns null for it.
			if (v == null) throw new Fail(400, "missing parameter " + k);
			return v;
		}

		int i(String k, int def) {
			String v = p(k);
			try {
				return v == null ? def : (int) Double.parseDouble(v);
			} catch (NumberFormatException e) {
				throw new Fail(400, "bad number " + k);
			}
		}
	}

	/** An answer: a body with its status code and headers. */
	static class Res {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		final Map<String, String> headers = new HashMap<String, String>();

		static Res json(Object o) {
			return json(200, o);
		}

		static Res json(int code, Object o) {
			Res r = new Res();
			r.code = code;
			r.body = Json.write(o).getBytes(StandardCharsets.UTF_8);
			return r;
		}
	}

	/** Thrown by handlers to answer an error; body is the JSON object to send. */
	static class Fail extends RuntimeException {
		final int code;
		final Object body;

		Fail(int code, String error) {
			this(code, map("error", error, "error_code", String.valueOf(code)));
		}

		Fail(int code, Object body) {
			super(String.valueOf(body));
			this.code = code;
			this.body = body;
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req r = parse(ex);
			// Requests run one at a time under lock, so the tables need no other synchronisation.
			synchronized (lock) {
				res = route(r);
			}
		} catch (Fail f) {
			res = Res.json(f.code, f.body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			res = Res.json(500, map("error", String.valueOf(e)));
		}
		// Any path that no handler claims gets a JSON 404 in the same error shape that Fail uses.
		if (res == null) res = Res.json(404, map("error", "not found", "error_code", "404"));
		ex.getResponseHeaders().set("Content-Type", res.type);
		for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
		byte[] body = res.body == null ? new byte[0] : res.body;
		ex.sendResponseHeaders(res.code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Res route(Req r) {
		if (r.path.startsWith("/img/")) {
			byte[] b = images.get(imageKey(r.path));
			if (b == null) return null;
			Res res = new Res();
			// The type is guessed from the first byte only: anything that does not start with the
			// PNG signature byte is served as JPEG.
			res.type = b.length > 1 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			res.body = b;
			return res;
		}
		if (r.path.startsWith("/download/")) { // the package a version row names; its revision stands in for the bytes
			for (Map<String, Object> v : rows("app_versions")) {
				if (String.valueOf(v.get("download_url")).endsWith(r.path)) {
					Res res = new Res();
					res.type = "application/vnd.android.package-archive";
					res.body = ("package " + v.get("revision") + "\n" + v.get("change_logs")).getBytes(StandardCharsets.UTF_8);
					return res;
				}
			}
			return null;
		}
		if (r.path.equals("/") && r.host.endsWith("socialhub.example") && !r.host.startsWith("api.")) {
			Res res = new Res(); // the OAuth redirect_uri page
			res.type = "text/html; charset=utf-8";
			res.body = "<html><body>SocialHub</body></html>".getBytes(StandardCharsets.UTF_8);
			return res;
		}
		if (r.host.equals("api.weibo.com") || r.host.equals("open.t.qq.com") || r.host.endsWith("renren.com")) {
			return sns.route(r);
		}
		return app.route(r);
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
			multipart(body, type, r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	private static void form(String s, Map<String, String> out) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Reads multipart bodies only minimally: parts are split on the boundary, a part with a
	 * filename goes to files and any other part to params, and part headers such as Content-Type
	 * are ignored.
	 */
	private static void multipart(byte[] body, String type, Req r) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) throw new Fail(400, "multipart without boundary");
		String b = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) r.files.put(name, data);
				else r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static Res redirect(String location) {
		Res r = new Res();
		r.code = 302;
		r.type = "text/html; charset=utf-8";
		r.headers.put("Location", location);
		r.body = ("<html><body><a href=\"" + location + "\">continue</a></body></html>").getBytes(StandardCharsets.UTF_8);
		return r;
	}
}
