/*
 * Robolectric tests for a news item's detail page and its comment list, run against the backend
 * that AppRun.server() starts before each test. Tests check the screen against what the backend
 * itself reports, using the direct form POSTs made by post(). setUp registers a device id and puts
 * it in the app's user bean before any activity opens, so the pages the activities load carry that
 * id. open() starts NewsDetailsActivity and waits for its comment count to appear. The small
 * helpers read the WebView's last URL, an image's source resource and the content of the popup
 * that a click opened.
 */
package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.nanzhangchina.news.CommentListActivity;
import com.obbero.nanzhangchina.news.NewsDetailsActivity;
import com.wuwang.widget.title.Titlebar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Jobs 4 and 5: a news item's page, count, collection, text size, share, and its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailsTest {
	/**
	 * The id that the identification route returns in setUp; the tests also use it to build
	 * expected page URLs and to query this device's collections.
	 */
	private String deviceId;

	/**
	 * JUnit runs this after each test, even when the test fails.
	 */
	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		// An empty kv list sends an empty form body, so this route gets nothing but its name.
		deviceId = new JSONObject(post("default/login/identification")).getString("DeviceId");
		// This must come before any activity is built, because the URL at 67 shows the page
		// request carries the bean's device id.
		MyApplication.getInstance().getUserinfobean().setDeviceId(deviceId);
	}

	@Test
	public void detailsShowPageCountCollectSizeAndShare() throws Exception {
		// someone else comments after the list was loaded (the list said "0")
		String count = new JSONObject(post("default/new/release", "newId", "103", "DeviceId", "other", "content", "不错")).getString("commentNum");
		// The extra says "0" comments, but the badge must show the backend's current count, which
		// includes the comment just posted.
		NewsDetailsActivity details = open("103", "0");
		// Nothing has been chosen yet, so the page asks for size 3.
		assertEquals("http://news.example/index.php?r=default/new/newinfo&newId=103&DeviceId=" + deviceId + "&size=3&pattern=0", lastUrl(details));
		TextView unread = details.findViewById(R.id.tv_unread);
		assertEquals(count, unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());
		ImageView collection = details.findViewById(R.id.iv_collection);
		assertEquals(R.mipmap.collection, icon(collection));

		collection.performClick();
		AppRun.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.collect_y, icon(collection));
		// The backend's collect list for this device must now name item 103, and after the second
		// click it must not.
		assertTrue(post("default/user/collect", "DeviceId", deviceId).contains("\"newId\":\"103\""));
		collection.performClick();
		AppRun.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.collection, icon(collection));
		assertFalse(post("default/user/collect", "DeviceId", deviceId).contains("\"newId\":\"103\""));

		View pop = openPop(details, R.id.iv_right_size);
		// The fifth icon maps to size 5: icon index i stores i + 1, as the loop at 100 checks for
		// all five.
		pop.findViewById(R.id.iv_text_size_4).performClick();
		pop.findViewById(R.id.tv_submit).performClick();
		assertEquals(5, MyApplication.getInstance().getUserinfobean().getSize());
		assertTrue(lastUrl(details).endsWith("&size=5&pattern=0"));

		openPop(details, R.id.iv_right_share).findViewById(R.id.RL_qqfriend_Share).performClick();
		AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void textSizeChoiceSetsStoredSizeAndPageUrl() {
		NewsDetailsActivity details = open("104", "0");
		assertTrue(lastUrl(details).endsWith("&size=3&pattern=0"));
		View pop = openPop(details, R.id.iv_right_size);
		// The default size 3 lights the third icon.
		assertEquals(R.mipmap.text_size_clicked, icon(pop.findViewById(R.id.iv_text_size_2)));
		int[] icons = {R.id.iv_text_size_0, R.id.iv_text_size_1, R.id.iv_text_size_2, R.id.iv_text_size_3, R.id.iv_text_size_4};
		for (int i = 0; i < icons.length; i++) {
			// Each round reopens the popup and takes its content view again before choosing.
			pop = openPop(details, R.id.iv_right_size);
			pop.findViewById(icons[i]).performClick();
			pop.findViewById(R.id.tv_submit).performClick();
			assertEquals(i + 1, MyApplication.getInstance().getUserinfobean().getSize());
			assertTrue(lastUrl(details).endsWith("&size=" + (i + 1) + "&pattern=0"));
		}
		// the stored size is highlighted; a choice closed by tapping outside is not kept
		pop = openPop(details, R.id.iv_right_size);
		// After the loop the stored size is 5, so the fifth icon is the lit one.
		assertEquals(R.mipmap.text_size_clicked, icon(pop.findViewById(R.id.iv_text_size_4)));
		pop.findViewById(R.id.iv_text_size_0).performClick();
		// The choice of size 1 is dropped: tapping outside leaves both the stored size and the
		// page URL at 5.
		pop.findViewById(R.id.view_outside).performClick();
		assertEquals(5, MyApplication.getInstance().getUserinfobean().getSize());
		assertTrue(lastUrl(details).endsWith("&size=5&pattern=0"));
		// A newly opened item also reads the stored size.
		assertTrue(lastUrl(open("105", "0")).endsWith("&size=5&pattern=0"));

		// closed by the back key, the page is no longer dimmed
		View root = openPop(details, R.id.iv_right_size).getRootView();
		// While the popup shows, the activity window is dimmed to half alpha.
		assertEquals(0.5f, details.getWindow().getAttributes().alpha, 0f);
		AppRun.waitFor(() -> true);
		// Both halves of the key press go to the popup's root view, and afterwards the window
		// alpha must be back to 1.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1.0f, details.getWindow().getAttributes().alpha, 0f);
	}

	@Test
	public void commentListPagesWriteOneAndBackHandsCount() throws Exception {
		// Ten comments from another device give the list at least ten rows for its first page.
		for (int i = 0; i < 10; i++)
			post("default/new/release", "newId", "412", "DeviceId", "other", "content", "评论" + i);
		NewsDetailsActivity details = open("412", "0");
		TextView unread = details.findViewById(R.id.tv_unread);
		int before = Integer.parseInt(unread.getText().toString());
		details.findViewById(R.id.tv_comment).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds the
		// comment list from that intent itself.
		Intent started = shadowOf(details).getNextStartedActivity();
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, started).setup().get();
		RecyclerView rv = comments.findViewById(R.id.rv_comment);
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 10);
		Titlebar title = comments.findViewById(R.id.title);
		assertEquals(before + "条评论", title.mTitleView.getText().toString());

		EditText et = comments.findViewById(R.id.et_comment);
		et.setText("这条新闻写得好");
		comments.findViewById(R.id.tv_send).performClick();
		// A sent comment raises the title count by one, empties the box and puts the new comment
		// at row 0.
		AppRun.waitFor(() -> title.mTitleView.getText().toString().equals((before + 1) + "条评论"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", et.getText().toString());
		assertEquals("这条新闻写得好", commentText(rv, 0));

		// scrolling to the end loads the next page
		rv.smoothScrollToPosition(9);
		AppRun.waitFor(() -> {
			// smoothScrollToPosition animates on the main looper, so each poll advances that clock
			// 50 ms until a further page is appended.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			return rv.getAdapter().getItemCount() > 10;
		});

		title.mLeftView.performClick();
		assertTrue(comments.isFinishing());
		// The result is handed back by hand; the badge must then show the count that the comment
		// list returned.
		shadowOf(details).receiveResult(started, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
		assertEquals(String.valueOf(before + 1), unread.getText().toString());
		assertEquals(View.VISIBLE, unread.getVisibility());
	}

	@Test
	public void blankCommentIsRefusedAndEmptyBoxDisablesSend() {
		NewsDetailsActivity details = open("411", "0");
		details.findViewById(R.id.iv_comment).performClick();
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		Titlebar title = comments.findViewById(R.id.title);
		// The title only matches once the count has been filled in.
		AppRun.waitFor(() -> title.mTitleView.getText().toString().matches("\\d+条评论"));
		String shown = title.mTitleView.getText().toString();
		EditText et = comments.findViewById(R.id.et_comment);
		View send = comments.findViewById(R.id.tv_send);
		et.setText("   ");
		// A box holding only spaces keeps send clickable, but the tap is refused with a toast and
		// the count stays the same.
		assertTrue(send.isClickable());
		send.performClick();
		AppRun.waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, title.mTitleView.getText().toString());
		et.setText("");
		// An empty box makes send unclickable.
		assertFalse(send.isClickable());
	}

	/** The title's back before any reply closes without a count; a failed load stops the spinner; with no device id the comments follow the id. */
	@Test
	public void commentListBeforeAnyReplyAndWithoutDeviceId() throws Exception {
		post("default/new/release", "newId", "410", "DeviceId", "other", "content", "沙发");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("number", "1")
				.putExtra("newsId", "410");
		ActivityController<CommentListActivity> early = Robolectric.buildActivity(CommentListActivity.class, intent).create();
		// Cancelling every queued request after create but before resume means no reply comes from
		// what was queued up to here.
		MyApplication.getRequestQueue().cancelAll(request -> true);
		early.start().resume().visible();
		SwipeRefreshLayout spinner = early.get().findViewById(R.id.list_container);
		// The failure callback is called directly, and it alone must stop the refresh spinner.
		early.get().backFailureHttp("com.android.volley.TimeoutError", 100013);
		assertFalse(spinner.isRefreshing());
		((Titlebar) early.get().findViewById(R.id.title)).mLeftView.performClick();
		// Going back before any reply still finishes the activity.
		assertTrue(early.get().isFinishing());

		MyApplication.getInstance().getUserinfobean().setDeviceId("");
		// With an empty device id the list must still load the one comment that was posted for
		// item 410.
		CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		RecyclerView rv = comments.findViewById(R.id.rv_comment);
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 1);
	}

	/** Opens a news item with the extras NewsFragment.myClick puts, and waits for newmessage. */
	private NewsDetailsActivity open(String newId, String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class);
		intent.putExtra("newId", newId);
		intent.putExtra("number", number);
		intent.putExtra("collect", "0");
		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		TextView unread = details.findViewById(R.id.tv_unread);
		// The badge text is empty until the count is set, so this waits for the load.
		AppRun.waitFor(() -> unread.getText().length() > 0);
		return details;
	}

	private static String lastUrl(Activity details) {
		// Reads the URL the page's WebView last loaded, which shows its size and pattern query.
		return shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static int icon(View image) {
		// Returns the resource id the image's drawable was made from, so icons can be compared
		// with R.mipmap ids.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static View openPop(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// The application shadow keeps the latest popup shown anywhere, and the assert makes sure
		// this click opened it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static String commentText(RecyclerView rv, int position) {
		View row = rv.findViewHolderForAdapterPosition(position).itemView;
		return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
	}

	/** A form POST to the replacement backend (reached through the proxy AppRun sets). */
	private static String post(String route, String... kv) throws IOException {
		StringBuilder body = new StringBuilder();
		// kv holds key-value pairs, so an odd length throws at kv[i + 1]. For example ("newId",
		// "103", "DeviceId", "other") gives "newId=103&DeviceId=other"; only the values are
		// URL-encoded.
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?r=" + route).openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException on an HTTP error status, which fails the calling test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}
}
