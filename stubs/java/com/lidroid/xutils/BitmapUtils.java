// Stand-in for xUtils 2 BitmapUtils: loads an image URL over HTTP on a background thread and shows it in an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {
	private static final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > 40;
		}
	};
	/** The last URL asked for each view, so a recycled list item keeps only its newest image. */
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/**
	 * The context is ignored: this stub keeps no disk cache, only the 40 most recently used
	 * bitmaps in memory, whereas xUtils BitmapUtils also caches images on disk.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(View container, final String uri) {
		if (!(container instanceof ImageView) || uri == null) {
			return;
		}
		final ImageView view = (ImageView) container;
		Bitmap cached;
		synchronized (cache) {
			wanted.put(view, uri);
			cached = cache.get(uri);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			final Bitmap bitmap = load(uri);
			if (bitmap == null) {
				return;
			}
			synchronized (cache) {
				cache.put(uri, bitmap);
			}
			handler.post(() -> {
				synchronized (cache) {
					if (!uri.equals(wanted.get(view))) {
						return;
					}
				}
				view.setImageBitmap(bitmap);
			});
		}).start();
	}

	private static Bitmap load(String uri) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
