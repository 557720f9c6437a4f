package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's backend (a test helper, not part of the app). The app writes many placeholder
 * hosts; the xUtils replacement sends every request to the system property {@code szdt.server}, so only
 * the path ({@code /interface/<module>/<action>.do}) and the parameters matter here.
 *
 * <p>State lives in memory as one Gson tree, seeded from {@code seed.json} (next to this class): one
 * top-level key per kind of record ({@code schools}, {@code users}, {@code students}, ...), each a
 * JsonArray of JsonObjects. Ids are numbers; compare them as strings ({@link #find}).
 * Uploaded files are kept by path ({@link #putFile}) and served to GET.
 *
 * <p>How to add an area:
 * <ol>
 * <li>write {@code backend/XxxApi.java} with {@code static void register(StandInBackend b)} that calls
 *     {@code b.route("/interface/module/action.do", r -> ...)} once per path the app writes (paths are
 *     case-sensitive: register each spelling the app uses);</li>
 * <li>each handler reads {@code r.p("name")}, looks rows up with {@code b.find/b.all/b.arr}, changes the
 *     state and returns the answer (a JsonObject, a bean-like object, or a {@link Raw} for bytes);</li>
 * <li>add its records to {@code seed.json} under new top-level keys;</li>
 * <li>add {@code XxxApi.register(this);} to the constructor below.</li>
 * </ol>
 */
public class StandInBackend {

	/** One endpoint: computes the answer from the state and the request. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Bytes answered as they are (images, voice, files). */
	public static final class Raw {
		public final String contentType;
		public final byte[] bytes;

		public Raw(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public static final String PROPERTY = "szdt.server";
	public static boolean verbose = false;

	private static final Gson GSON = new Gson();

	/** Placeholder pictures (next to this class) served for the seeded picture paths. */
	static final byte[] BANNER = resource("banner.png");
	static final byte[] PICTURE = resource("picture.png");
	static final byte[] AVATAR = resource("avatar.png");

	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Raw> files = new HashMap<>();
	private final JsonObject state;
	private final int requestedPort;
	private HttpServer server;
	private int nextId;

	public StandInBackend(int port) {
		this.requestedPort = port;
		this.state = loadSeed();
		this.nextId = maxSeededId() + 1;
		AccountApi.register(this);
		HomeApi.register(this);
		CommunityApi.register(this);
		WishApi.register(this);
		CouponsApi.register(this);
		ContactApi.register(this);
		ChildApi.register(this);
		UserCenterApi.register(this);
	}

	// ---------------------------------------------------------------- life cycle

	public synchronized StandInBackend start() {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + requestedPort, e);
		}
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	/** Not under the state's lock: stopping waits for the request being served, which may need that lock. */
	public void stop() {
		HttpServer s = server;
		if (s != null) {
			server = null;
			s.stop(0);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** Starts a stand-in on a free port and points the app at it ({@code szdt.server}). */
	public static StandInBackend startForApp() {
		StandInBackend b = new StandInBackend(0).start();
		System.setProperty(PROPERTY, b.baseUrl());
		return b;
	}

	public static void main(String[] a) {
		verbose = true;
		StandInBackend b = new StandInBackend(a.length > 0 ? Integer.parseInt(a[0]) : 8080).start();
		System.out.println("stand-in backend on " + b.baseUrl());
	}

	// ---------------------------------------------------------------- routing

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** Registers one handler under each of the given paths. */
	public void route(String[] paths, Handler h) {
		for (String p : paths) {
			routes.put(p, h);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			Req req = new Req(ex);
			Object answer;
			synchronized (this) {
				Handler h = routes.get(path);
				answer = h != null ? h.handle(req) : files.get(path);
			}
			if (answer == null) {
				status = 404;
				type = "text/plain;charset=UTF-8";
				body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
			} else if (answer instanceof Raw) {
				type = ((Raw) answer).contentType;
				body = ((Raw) answer).bytes;
			} else {
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain;charset=UTF-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (verbose) {
			System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
					+ (type.startsWith("application/json") ? " " + new String(body, StandardCharsets.UTF_8) : ""));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- state

	private static JsonObject loadSeed() {
		try (InputStream in = StandInBackend.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("seed.json not found next to backend.StandInBackend");
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bytes of a file next to this class. */
	private static byte[] resource(String name) {
		try (InputStream in = StandInBackend.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException(name + " not found next to backend.StandInBackend");
			}
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private int maxSeededId() {
		int max = 0;
		for (Map.Entry<String, JsonElement> e : state.entrySet()) {
			if (!e.getValue().isJsonArray()) {
				continue;
			}
			for (JsonElement row : e.getValue().getAsJsonArray()) {
				if (row.isJsonObject() && row.getAsJsonObject().has("id")) {
					try {
						max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
					} catch (RuntimeException notNumeric) {
						// ids that are not numbers do not take part
					}
				}
			}
		}
		return max;
	}

	/** The whole state (read it in tests; change it under {@code synchronized (backend)}). */
	public JsonObject state() {
		return state;
	}

	public synchronized int nextId() {
		return nextId++;
	}

	/** The array of records under a top-level key, created empty when absent. */
	public JsonArray arr(String key) {
		if (!state.has(key) || !state.get(key).isJsonArray()) {
			state.add(key, new JsonArray());
		}
		return state.getAsJsonArray(key);
	}

	/** The first record of {@code key} whose {@code field} equals {@code value} (as strings), or null. */
	public JsonObject find(String key, String field, String value) {
		List<JsonObject> rows = all(key, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** All records of {@code key} whose {@code field} equals {@code value} (as strings). */
	public List<JsonObject> all(String key, String field, String value) {
		List<JsonObject> out = new ArrayList<>();
		if (value == null) {
			return out;
		}
		for (JsonElement row : arr(key)) {
			if (row.isJsonObject() && value.equals(s(row.getAsJsonObject(), field))) {
				out.add(row.getAsJsonObject());
			}
		}
		return out;
	}

	/** Adds a record (giving it a fresh {@code id} when it has none) and returns it. */
	public JsonObject insert(String key, JsonObject row) {
		if (!row.has("id")) {
			row.addProperty("id", nextId());
		}
		arr(key).add(row);
		return row;
	}

	/** A field as a string; "" when missing or null. */
	public static String s(JsonObject o, String field) {
		if (o == null || !o.has(field) || o.get(field).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(field);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Whether a JsonArray holds a value equal (as a string) to {@code value}. */
	public static boolean contains(JsonArray a, String value) {
		for (JsonElement e : a) {
			if (e.isJsonPrimitive() && e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	/** The time in the minutes form the app shows. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static String html(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A JsonObject from name/value pairs; null values are left out. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v == null) {
				continue;
			}
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	/** The last SMS code the stand-in "sent" to a phone (no SMS here), or null. */
	public synchronized String smsCode(String tel) {
		return AccountApi.smsCode(this, tel);
	}

	// ---------------------------------------------------------------- files

	/** Keeps bytes to be served to GET {@code path}. */
	public synchronized void putFile(String path, byte[] bytes, String contentType) {
		files.put(path, new Raw(contentType, bytes));
	}

	/** Serves a PNG at {@code dir} + each name of a comma-separated list (empty names skipped). */
	public void putPictures(String dir, String names, byte[] png) {
		for (String n : names.split(",")) {
			if (!n.trim().isEmpty()) {
				putFile(dir + n.trim(), png, "image/png");
			}
		}
	}

	/** Like {@link #putPictures}, for thumbnails ("x_s.jpg"): also serves the full size ("x.jpg") the app opens. */
	public void putThumbnails(String dir, String names, byte[] png) {
		putPictures(dir, names, png);
		for (String n : names.split(",")) {
			n = n.trim();
			if (n.contains("_") && n.contains(".")) {
				putFile(dir + n.substring(0, n.lastIndexOf('_')) + n.substring(n.lastIndexOf('.')), png, "image/png");
			}
		}
	}

	public synchronized byte[] file(String path) {
		Raw r = files.get(path);
		return r == null ? null : r.bytes;
	}

	/** An absolute URL on this server for a path ("" stays ""), usable by plain HttpURLConnection too. */
	public String url(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) {
			return path == null ? "" : path;
		}
		return server == null ? path : baseUrl() + path;
	}
}
