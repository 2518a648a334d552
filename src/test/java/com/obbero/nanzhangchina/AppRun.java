package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.obbero.nanzhangchina.bean.HomepageBean;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Runs the app against the replacement server: one server for the JVM, reached through the JVM's
 * proxy settings, and a main looper that is turned until the app's replies have arrived.
 */
public final class AppRun {
	private static ReplacementServer server;

	private AppRun() {
	}

	/** Starts the replacement server on a free port of 127.0.0.1 and points HTTP at it. */
	public static synchronized ReplacementServer server() throws IOException {
		if (server == null) {
			server = ReplacementServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.setProperty("http.nonProxyHosts", "");
		}
		return server;
	}

	/**
	 * Cancels the requests of this test's app that are still in flight and stops its queue. Volley drops a
	 * cancelled request's reply at delivery, so a late reply never reaches the next test's main looper.
	 */
	public static void stopRequests() {
		RequestQueue queue = MyApplication.getRequestQueue();
		queue.cancelAll(request -> true);
		queue.stop();
	}

	/** The server's three pictures of news 102. */
	public static final String[] PICTURES = { "http://news.example/upload/n102_1.png",
			"http://news.example/upload/n102_2.png", "http://news.example/upload/n102_3.png" };

	/** A news item as the lists get it, of this type and with these pictures. */
	public static HomepageBean.News news(String type, String... img) {
		HomepageBean.News n = new HomepageBean().new News();
		n.newId = "1"; n.title = "标题"; n.newtime = "1500000000"; n.source = "来源"; n.baowse = "0";
		n.collect = "0"; n.number = "2"; n.type = type; n.video = "";
		n.img = Arrays.asList(img);
		return n;
	}

	/** The ImageView of this id under a view, once its picture has arrived. */
	public static ImageView loaded(View parent, int id) {
		ImageView v = parent.findViewById(id);
		waitFor(() -> v.getDrawable() != null);
		return v;
	}

	/**
	 * Binds items 0, 1 and 2 of a news list adapter into one row in turn: after the big-image item the row has
	 * its comment count and second picture back, and after the two-picture item no third picture of the one before.
	 */
	public static void assertRowReused(BaseAdapter adapter) {
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_comment).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_news_2).getVisibility());
		ImageView third = loaded(row, R.id.iv_news_3);
		adapter.getView(2, row, null);
		assertNull(third.getDrawable());
	}

	/** Turns the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
