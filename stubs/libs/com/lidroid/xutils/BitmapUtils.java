// A small replacement of xUtils 2, written for this app: loads an image (from the server named by "szdt.server",
// a file path, or "assets/...") on a background thread and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	/** Shared by all instances (the app makes one per getView call). */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount());
		}
	};
	/** The uri each view was last asked to show, so a stale load does not overwrite a re-bound view. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();
	private static final int MAX_SIDE = 1600;

	private final Context context;

	public BitmapUtils(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	/** An ImageView gets the image, any other view gets it as its background. A failed load leaves the view as it was. */
	public <T extends View> void display(final T container, final String uri) {
		if (container == null) {
			return;
		}
		synchronized (WANTED) {
			WANTED.put(container, uri);
		}
		if (uri == null || uri.trim().isEmpty()) {
			return;
		}
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp;
				try {
					bmp = decode(read(uri.trim()));
				} catch (Throwable e) {
					Log.w("BitmapUtils", "cannot load " + uri + ": " + e);
					return;
				}
				if (bmp == null) {
					Log.w("BitmapUtils", "not an image: " + uri);
					return;
				}
				CACHE.put(uri, bmp);
				main.post(new Runnable() {
					@Override
					public void run() {
						synchronized (WANTED) {
							if (!uri.equals(WANTED.get(container))) {
								return;
							}
							WANTED.remove(container);
						}
						show(container, bmp);
					}
				});
			}
		});
	}

	private static void show(View view, Bitmap bmp) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bmp);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bmp));
		}
	}

	private byte[] read(String uri) throws IOException {
		String low = uri.toLowerCase(Locale.ROOT);
		HttpURLConnection c = null;
		InputStream in;
		if (low.startsWith("http://") || low.startsWith("https://")) {
			c = HttpUtils.open("GET", uri);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				c.disconnect();
				throw new IOException("HTTP " + c.getResponseCode());
			}
			in = c.getInputStream();
		} else if (uri.startsWith("assets/")) {
			in = context.getAssets().open(uri.substring("assets/".length()));
		} else {
			in = new FileInputStream(low.startsWith("file://") ? uri.substring("file://".length()) : uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16 * 1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** Decodes, halving the size until no side is larger than MAX_SIDE. */
	private static Bitmap decode(byte[] data) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}
}
