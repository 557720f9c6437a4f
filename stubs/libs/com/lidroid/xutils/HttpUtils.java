// A small replacement of xUtils 2, written for this app: requests over HttpURLConnection on background threads,
// callbacks posted to the main looper. Every request goes to the server named by the system property "szdt.server".
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	/** The system property naming the one server every request goes to. */
	public static final String SERVER_PROPERTY = "szdt.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
	private static final int CHUNK = 16 * 1024;

	static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils() {
	}

	/**
	 * Keeps only the path and query of url (whatever scheme, host and port it names) and puts them under the
	 * base address of the "szdt.server" property. Characters a URI may not hold are percent-encoded (UTF-8).
	 */
	public static String toServer(String url) {
		String base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER).trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String rest = url.trim();
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			rest = rest.substring(scheme + 3);
			int cut = rest.length();
			for (char c : new char[] { '/', '?', '#' }) {
				int i = rest.indexOf(c);
				if (i >= 0 && i < cut) {
					cut = i;
				}
			}
			rest = rest.substring(cut);
		}
		StringBuilder sb = new StringBuilder(base);
		if (!rest.startsWith("/")) {
			sb.append('/');
		}
		for (int i = 0; i < rest.length();) {
			int cp = rest.codePointAt(i);
			i += Character.charCount(cp);
			if (cp > ' ' && cp < 0x7f && "\"<>{}|\\^`".indexOf(cp) < 0) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	/** Opens a connection to toServer(url); redirects are not followed, so nothing leaves that server. */
	static HttpURLConnection open(String method, String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(toServer(url)).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(15000);
		c.setReadTimeout(60000);
		c.setRequestMethod(method);
		return c;
	}

	/**
	 * Returns nothing and accepts only String callbacks here, whereas xUtils 2's send is generic
	 * and returns an HttpHandler through which the request can be cancelled.
	 */
	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/** Query-string parameters go on the url; body parameters are sent form-urlencoded, or multipart with a File. */
	public void send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		execute(method, url, params, null, callBack);
	}

	public void download(String url, String target, RequestCallBack<File> callBack) {
		download(url, target, true, callBack);
	}

	/** GETs url into the file target (always whole; autoResume is ignored); onSuccess gets that File. */
	public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		execute(HttpMethod.GET, url, null, new File(target), callBack);
	}

	private static <T> void execute(final HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<T> cb) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection c = null;
				try {
					if (url == null) {
						throw new IOException("no url");
					}
					c = open(method.name(), params == null ? url : params.appendQuery(url));
					if (method == HttpMethod.POST) {
						byte[] body = params == null ? new byte[0] : params.bodyBytes();
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", params == null
								? "application/x-www-form-urlencoded; charset=UTF-8" : params.contentType());
						c.setFixedLengthStreamingMode(body.length);
						OutputStream out = c.getOutputStream();
						for (int off = 0; off < body.length;) {
							int n = Math.min(CHUNK, body.length - off);
							out.write(body, off, n);
							off += n;
							progress(main, cb, body.length, off, true);
						}
						out.close();
					}
					int code = c.getResponseCode();
					if (code < 200 || code >= 300) {
						String reason = c.getResponseMessage();
						// The status code survives only inside the message here; xUtils 2's
						// HttpException also carries it as its exception code.
						throw new HttpException(reason != null ? reason : "HTTP " + code);
					}
					long total = c.getContentLength();
					InputStream in = c.getInputStream();
					OutputStream out = target == null ? new ByteArrayOutputStream() : openFile(target);
					try {
						byte[] buf = new byte[CHUNK];
						long current = 0;
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
							current += n;
							if (target != null) {
								progress(main, cb, total, current, false);
							}
						}
					} finally {
						in.close();
						out.close();
					}
					@SuppressWarnings("unchecked")
					final T result = (T) (target != null ? target
							: new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8));
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (Throwable t) {
					if (target != null) {
						target.delete();
					}
					final HttpException e = t instanceof HttpException ? (HttpException) t : new HttpException(t);
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.onFailure(e, e.getMessage());
						}
					});
				} finally {
					if (c != null) {
						c.disconnect();
					}
				}
			}
		});
	}

	private static OutputStream openFile(File target) throws IOException {
		File dir = target.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		return new FileOutputStream(target);
	}

	private static void progress(Handler main, final RequestCallBack<?> cb, final long total, final long current,
			final boolean uploading) {
		main.post(new Runnable() {
			@Override
			public void run() {
				cb.onLoading(total, current, uploading);
			}
		});
	}
}
