/*
 * Robolectric tests of the me page's collection, questions, comments and unread badge, run against
 * the replacement server through AppRun. Each test starts the main screen, waits until the app
 * holds a device id and opens the me tab. The device id is then passed as DeviceId to backend
 * routes that seed collections, questions, comments and staff replies before the app is asked to
 * show them. Screens are followed with next, and the server's state is read back with post to
 * confirm what the app saved.
 */
package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obbero.nanzhangchina.adapter.CollectionAdapter;
import com.obbero.nanzhangchina.bean.UserInfoBean;
import com.obbero.nanzhangchina.login.LoginActivity;
import com.obbero.nanzhangchina.me.CollectionActivity;
import com.obbero.nanzhangchina.me.DetailsActivity;
import com.obbero.nanzhangchina.me.MyproblemActivity;
import com.obbero.nanzhangchina.me.SubmitActivity;
import com.obbero.nanzhangchina.news.NewsDetailsActivity;
import com.wuwang.widget.title.Titlebar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/** Jobs 12-14 from the me page: my collection, questions and their threads, my comments and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

	@After
	public void stopRequests() {
		// Cancels and stops the app's request queue after each test, so a late reply cannot reach
		// the next test.
		AppRun.stopRequests();
	}

	/** A backend route called directly, as setup or to read what the server holds. */
	private static JsonObject post(String r, String... kv) throws Exception {
		// Writes the fields as a form body with URL-encoded values and parses the reply with Gson.
		// kv alternates key and value, and both streams are closed.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php?r=" + r).openConnection();
		c.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static String deviceId() {
		// The device id the app stores on its shared user; the seeding calls pass it as DeviceId.
		return MyApplication.getInstance().getUserinfobean().getDeviceId();
	}

	/**
	 * Starts the server and the main screen, then waits for a non-empty device id before opening
	 * the me tab, because the seeding calls need that id.
	 */
	private static ActivityController<MainActivity> mainOnMePage() throws Exception {
		AppRun.server();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> deviceId() != null && !deviceId().isEmpty());
		c.get().findViewById(R.id.tv_tab_me).performClick();
		return c;
	}

	/** The first news item of the first channel. */
	private static JsonObject firstNews() throws Exception {
		// Reads the first channel's id from the column route, then that channel's news list; the
		// tests use the first item's newId and title.
		String column = post("default/login/column").getAsJsonObject("list").getAsJsonArray("column").get(0)
				.getAsJsonObject().get("columnId").getAsString();
		return post("default/new/newindex", "columnId", column).getAsJsonObject("list").getAsJsonArray("news").get(0)
				.getAsJsonObject();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Fails if the started activity is not cls, then sets that activity up with the same
		// intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A row of a RecyclerView as its adapter binds it (the small test screen lays out only the first rows). */
	private static View row(RecyclerView rv, int position) {
		// Creates and binds a new holder for the position instead of reading a laid-out child.
		RecyclerView.Adapter adapter = rv.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	private static void clickTitleRight(Activity a) {
		((Titlebar) a.findViewById(R.id.title)).mRightView.performClick();
	}

	/** The back key as the system sends it: down, then up. */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * An item collected through the backend shows in the list while logged out. It opens news
	 * details with its newId, and the guide button leads to login.
	 */
	@Test
	public void collectionOpensItemAndGuidesToLogin() throws Exception {
		MainActivity main = mainOnMePage().get();
		JsonObject news = firstNews();
		post("default/new/collect", "DeviceId", deviceId(), "newId", news.get("newId").getAsString());
		main.findViewById(R.id.tv_collection).performClick();
		CollectionActivity collection = next(main, CollectionActivity.class);
		ListView lv = collection.findViewById(R.id.list_view);
		// One child means the collection reply arrived and its single item was laid out.
		AppRun.waitFor(() -> lv.getChildCount() == 1);
		assertEquals(View.VISIBLE, collection.findViewById(R.id.ll_guide_to_login).getVisibility());
		assertEquals(news.get("title").getAsString(), text(lv.getChildAt(0), R.id.tv_title));

		lv.getChildAt(0).findViewById(R.id.ll_item).performClick();
		Intent open = shadowOf(collection).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(news.get("newId").getAsString(), open.getStringExtra("newId"));
		collection.findViewById(R.id.tv_to_login).performClick();
		next(collection, LoginActivity.class);
	}

	/** A collection row bound again shows its new item: no big-image style, no third picture of the item before. */
	@Test
	public void collectionRowReusedForAnotherItem() throws Exception {
		// Items 0, 1 and 2 in the order assertRowReused binds them: three pictures with type 4,
		// three with type 1, then two with type 1.
		MainActivity main = mainOnMePage().get();
		String[] p = AppRun.PICTURES;
		CollectionAdapter adapter = new CollectionAdapter(
				Arrays.asList(AppRun.news("4", p), AppRun.news("1", p), AppRun.news("1", p[0], p[1])), main, null);
		AppRun.assertRowReused(adapter);
	}

	/** Logged in: no guide to login; an empty collection swaps the list for the reminder. */
	@Test
	public void collectionLoggedInAndEmpty() throws Exception {
		// Registers a fresh phone through the backend and stores the user by hand, so the
		// collection opens logged in with nothing collected.
		MainActivity main = mainOnMePage().get();
		String phone = "13" + (100000000 + new Random().nextInt(900000000));
		post("default/login/sendCode", "phone", phone, "type", "1");
		String code = AppRun.server().lastSms(phone);
		JsonObject user = post("default/login/register", "phone", phone, "password", "secret1", "rpassword", "secret1",
				"code", code).getAsJsonObject("list");
		UserInfoBean info = MyApplication.getInstance().getUserinfobean();
		info.setUserId(user.get("userId").getAsString());
		info.setAssoc_token(user.get("assoc_token").getAsString());
		info.setPhone(phone);
		info.setLogin(true);
		main.findViewById(R.id.tv_collection).performClick();
		CollectionActivity collection = next(main, CollectionActivity.class);
		// The reminder becoming visible shows that the empty reply has been handled.
		AppRun.waitFor(() -> collection.findViewById(R.id.ll_remind).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, collection.findViewById(R.id.ll_guide_to_login).getVisibility());
		assertEquals(View.GONE, collection.findViewById(R.id.ll_collection).getVisibility());
	}

	/**
	 * A question sent through the form appears in my questions as submitted. A staff reply added
	 * through the admin route appears on refresh, the user's answer follows it, and solving sets
	 * the stored states to "2".
	 */
	@Test
	public void askQuestionThenThreadReplyAndSolve() throws Exception {
		MainActivity main = mainOnMePage().get();
		main.findViewById(R.id.tv_submit).performClick();
		SubmitActivity submit = next(main, SubmitActivity.class);
		((EditText) submit.findViewById(R.id.ed_title)).setText("路灯不亮");
		((EditText) submit.findViewById(R.id.ed_submit)).setText("人民路的路灯坏了");
		// the back key with a title typed only asks, the form stays
		back(submit);
		assertFalse(submit.isFinishing());
		clickTitleRight(submit);
		AppRun.waitFor(submit::isFinishing);
		assertEquals("您的问题已成功提交，请耐心等待", ShadowToast.getTextOfLatestToast());

		// Submitting finishes the form and starts my questions.
		MyproblemActivity mine = next(submit, MyproblemActivity.class);
		RecyclerView problems = mine.findViewById(R.id.rv_problem);
		AppRun.waitFor(() -> problems.getChildCount() == 1);
		assertEquals("路灯不亮", text(problems.getChildAt(0), R.id.item_tv_proplem_tile));
		// The new question is listed with the submitted status label.
		assertEquals("已提交", text(problems.getChildAt(0), R.id.item_tv_proplem_token));
		problems.getChildAt(0).performClick();
		DetailsActivity details = next(mine, DetailsActivity.class);
		// The thread header becomes visible once the details screen has loaded.
		AppRun.waitFor(() -> details.findViewById(R.id.line_details).getVisibility() == View.VISIBLE);

		// The staff reply is added through the backend, keyed by the problemId the details screen
		// was started with.
		post("admin/reply", "problemId", details.getIntent().getStringExtra("problemId"), "content", "已安排维修");
		// a pull on the thread that opened empty shows the staff reply
		details.onRefresh();
		RecyclerView thread = details.findViewById(R.id.recy_details);
		AppRun.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 1);
		((EditText) details.findViewById(R.id.ed_details)).setText("谢谢");
		// Back with an answer typed keeps the screen open, as on the form.
		back(details);
		assertFalse(details.isFinishing());
		details.findViewById(R.id.btn_details).performClick();
		AppRun.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == 2);
		// The staff reply binds into the left text view and the user's answer into the right one.
		assertEquals("已安排维修", text(row(thread, 0), R.id.ed_details_xy));
		assertEquals("谢谢", text(row(thread, 1), R.id.ed_details_me));

		clickTitleRight(details);
		// Solving first asks for confirmation in a popup, and its submit button sends the request.
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.tv_submit).performClick();
		AppRun.waitFor(() -> "问题已解决".equals(ShadowToast.getTextOfLatestToast()));
		// Once the question is solved, the answer input area is hidden.
		assertEquals(View.GONE, details.findViewById(R.id.line_details_content).getVisibility());
		// The device's question is read back from the server to check its stored state.
		JsonObject held = post("default/user/problem", "DeviceId", deviceId()).getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("2", held.get("states").getAsString());
	}

	@Test
	public void blankQuestionTitleIsRejected() throws Exception {
		MainActivity main = mainOnMePage().get();
		main.findViewById(R.id.tv_submit).performClick();
		SubmitActivity submit = next(main, SubmitActivity.class);
		((EditText) submit.findViewById(R.id.ed_title)).setText("   ");
		((EditText) submit.findViewById(R.id.ed_submit)).setText("人民路的路灯坏了");
		clickTitleRight(submit);
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(submit.isFinishing());
		assertNull(shadowOf(submit).getNextStartedActivity());
		// The server holds no question for this device.
		assertEquals(0, post("default/user/problem", "DeviceId", deviceId()).getAsJsonArray("list").size());
	}

	/** DetailsAdapter: a date header on the first row and where the day changes; type 1 is staff (left), 2 is me (right). */
	@Test
	public void threadDateHeadersAndBubbleSides() throws Exception {
		// The main screen is started only for the server and the device id; details is opened with
		// a hand-built intent.
		mainOnMePage();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("title", "路灯不亮")
				.putExtra("content", "").putExtra("time", "2024-05-01 08:00:00").putExtra("problemId", "0").putExtra("state", "1");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		AppRun.waitFor(() -> details.findViewById(R.id.line_details).getVisibility() == View.VISIBLE);
		// The reply is fed straight into the screen's success handler without the network, so the
		// rows are known exactly.
		details.backSuccessHttp("{\"state\":1,\"message\":\"\",\"list\":["
				+ "{\"type\":\"1\",\"content\":\"已安排维修\",\"time\":\"2024-05-01 09:00:00\"},"
				+ "{\"type\":\"2\",\"content\":\"谢谢\",\"time\":\"2024-05-01 09:05:00\"},"
				+ "{\"type\":\"2\",\"content\":\"又坏了\",\"time\":\"2024-05-03 08:00:00\"}]}", 30009);
		RecyclerView thread = details.findViewById(R.id.recy_details);
		assertEquals(3, thread.getAdapter().getItemCount());
		// Expected per row: row 0 gets a header because it is first, row 2 gets one because its
		// day differs, and row 1 gets none because it shares row 0's day. Only row 0 is staff.
		int[] header = { View.VISIBLE, View.GONE, View.VISIBLE };
		int[] staff = { View.VISIBLE, View.GONE, View.GONE };
		for (int i = 0; i < 3; i++) {
			View row = row(thread, i);
			assertEquals("header " + i, header[i], row.findViewById(R.id.tv_details_time).getVisibility());
			assertEquals("staff " + i, staff[i], row.findViewById(R.id.linear_layout_xy).getVisibility());
			// Each row shows exactly one side: the staff layout or the user's layout.
			assertEquals("me " + i, staff[i] == View.VISIBLE ? View.GONE : View.VISIBLE,
					row.findViewById(R.id.linear_layout_me).getVisibility());
		}
		assertEquals("2024-05-03 星期五", text(row(thread, 2), R.id.tv_details_time));
		// A second reply's first row checks the weekday computed for a January day.
		details.backSuccessHttp("{\"state\":1,\"message\":\"\",\"list\":["
				+ "{\"type\":\"1\",\"content\":\"已修好\",\"time\":\"2025-01-15 08:00:00\"}]}", 30009);
		assertEquals("2025-01-15 星期三", text(row(thread, 0), R.id.tv_details_time)); // January counts as month 13
	}

	@Test
	public void myCommentsAndUnreadBadge() throws Exception {
		ActivityController<MainActivity> controller = mainOnMePage();
		MainActivity main = controller.get();
		// the news rows hold a tv_comment too, so the me page's one is looked up inside sv_me
		View myComments = main.findViewById(R.id.sv_me).findViewById(R.id.tv_comment);
		myComments.performClick();
		// The first click finds no comment on the server and answers with a toast instead of a
		// dialog.
		AppRun.waitFor(() -> "暂无评论".equals(ShadowToast.getTextOfLatestToast()));
		post("default/new/release", "DeviceId", deviceId(), "newId", firstNews().get("newId").getAsString(), "content", "写得好");
		myComments.performClick();
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView comments = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, comments.getAdapter().getCount());
		// The row is taken straight from the dialog list's adapter rather than from its laid-out
		// children.
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("写得好", text(comment, R.id.tv_comment_content));
		assertEquals("匿名用户", text(comment, R.id.tv_comment_title));

		TextView unread = main.findViewById(R.id.tv_unread);
		assertEquals(View.GONE, unread.getVisibility());
		post("default/user/question", "DeviceId", deviceId(), "title", "噪音扰民");
		// The id of the question just posted is read back from the device's list.
		String id = post("default/user/problem", "DeviceId", deviceId()).getAsJsonArray("list").get(0).getAsJsonObject()
				.get("problemId").getAsString();
		post("admin/reply", "problemId", id, "content", "已转交城管");
		// The badge is checked after pausing and resuming the main screen, waiting until the reply
		// count shows.
		controller.pause().resume();
		AppRun.waitFor(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());
	}
}
