package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in backend: the query string, and a form-urlencoded or multipart/form-data
 * body, merged into one set of parameters (body values win). File parts keep their bytes and filename.
 */
public class Req {
	public final String method;
	public final String path;
	private final Map<String, String> params = new LinkedHashMap<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Map<String, String> fileNames = new LinkedHashMap<>();

	Req(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, boundary(type));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}
	}

	/** A parameter, or null when absent. */
	public String p(String name) {
		return params.get(name);
	}

	/** The first non-empty of several parameter names, or null. */
	public String any(String... names) {
		for (String n : names) {
			String v = params.get(n);
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return null;
	}

	public int pi(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The bytes of a file part, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	/** The filename sent with a file part, or null. */
	public String fileName(String name) {
		return fileNames.get(name);
	}

	/** The names of the file parts, in the order sent. */
	public Iterable<String> fileParts() {
		return files.keySet();
	}

	public Map<String, String> params() {
		return params;
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + fileNames);
	}

	// ---------------------------------------------------------------- parsing

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void parseForm(String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		throw new IllegalArgumentException("multipart without boundary");
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipCrlf(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			part(Arrays.copyOfRange(body, start, end));
			pos = next;
		}
	}

	private void part(byte[] p) {
		int headerEnd = indexOf(p, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
		if (headerEnd < 0) {
			return;
		}
		String headers = new String(p, 0, headerEnd, StandardCharsets.UTF_8);
		byte[] content = Arrays.copyOfRange(p, headerEnd + 4, p.length);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition")) {
				name = attr(line, "name");
				fileName = attr(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		if (fileName != null) {
			files.put(name, content);
			fileNames.put(name, fileName);
		} else {
			params.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String line, String key) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				String v = piece.substring(key.length() + 1);
				return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int skipCrlf(byte[] b, int i) {
		if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
			return i + 2;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
