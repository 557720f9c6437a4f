// A small replacement of xUtils 2, written for this app: query-string and body parameters of one request.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> query = new ArrayList<String[]>();
	/** {name, String or File}, in the order added. */
	private final List<Object[]> body = new ArrayList<Object[]>();
	private final String boundary = "----szdt" + Long.toHexString(System.nanoTime());

	public RequestParams() {
	}

	/** A null value is sent as an empty one. */
	public void addQueryStringParameter(String name, String value) {
		if (name != null) {
			query.add(new String[] { name, value == null ? "" : value });
		}
	}

	/** A null value is sent as an empty one. */
	public void addBodyParameter(String name, String value) {
		if (name != null) {
			body.add(new Object[] { name, value == null ? "" : value });
		}
	}

	/** A null file is skipped; any file makes the body multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		if (name != null && file != null) {
			body.add(new Object[] { name, file });
		}
	}

	/** For HttpUtils: the url with the query-string parameters appended. */
	public String appendQuery(String url) {
		if (query.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		for (int i = 0; i < query.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(enc(query.get(i)[0])).append('=').append(enc(query.get(i)[1]));
		}
		return sb.toString();
	}

	private boolean isMultipart() {
		for (Object[] p : body) {
			if (p[1] instanceof File) {
				return true;
			}
		}
		return false;
	}

	/** For HttpUtils: the Content-Type of bodyBytes(). */
	public String contentType() {
		return isMultipart() ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** For HttpUtils: the body parameters, form-urlencoded (UTF-8) or multipart. */
	public byte[] bodyBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!isMultipart()) {
			for (int i = 0; i < body.size(); i++) {
				String pair = (i > 0 ? "&" : "") + enc((String) body.get(i)[0]) + "=" + enc((String) body.get(i)[1]);
				out.write(pair.getBytes(StandardCharsets.UTF_8));
			}
			return out.toByteArray();
		}
		for (Object[] p : body) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
			if (p[1] instanceof File) {
				File f = (File) p[1];
				head += "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream(f);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1];
				out.write(head.getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
