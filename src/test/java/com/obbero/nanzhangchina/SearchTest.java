/*
 * Drives the search screen from the news tab through to an opened result. One test checks that
 * results arrive newest first, that a tap opens NewsDetailsActivity with the item's id, and that a
 * new search empties the list before its reply comes. Another test checks the kept keyword
 * history: repeats are moved rather than doubled, it survives a new activity, and it can be
 * cleared for good. The helpers type a keyword and press the search button, read the history
 * through its wrapped adapter, and lay out the result list by hand so that its rows exist as child
 * views.
 */
package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.nanzhangchina.adapter.SearchShopAddressAdapter;
import com.obbero.nanzhangchina.news.NewsDetailsActivity;
import com.obbero.nanzhangchina.news.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: keyword search from the news tab, the kept history and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	@Before
	public void setUp() throws Exception {
		AppRun.server();
		// Every test starts with this same device id.
		MyApplication.getInstance().getUserinfobean().setDeviceId("t2-search");
	}

	@Test
	public void searchFromNewsTabAndOpenResult() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_search).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		ListView results = search.findViewById(R.id.ptrlv_ListView);
		search(search, "公园");
		// When results are shown, the history list must be hidden.
		AppRun.waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.list_history).getVisibility());
		// A ListView creates its row views only during layout, so getChildAt would find no rows
		// without this.
		layout(results);
		// newest first: 101 县城新建体育公园正式开放, then 208 滨河公园增设健身步道
		assertTrue(results.getCount() >= 2);
		assertEquals("县城新建体育公园正式开放", titleOf(results.getChildAt(0)));
		assertEquals("滨河公园增设健身步道", titleOf(results.getChildAt(1)));

		// The click goes to ll_item inside the row rather than to the row itself.
		results.getChildAt(0).findViewById(R.id.ll_item).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("newId"));
		assertEquals("0", open.getStringExtra("collect"));

		// a new search takes the old results off the list before its reply comes
		results.requestLayout(); // back to the window's own layout of the list, which layout() above did by hand
		// Lets the requested layout run before the new search starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((EditText) search.findViewById(R.id.et_search)).setText("医保");
		search.findViewById(R.id.iv_right_search).performClick();
		// The predicate is true for every request, so every queued request, including the one for
		// 医保, is dropped. The empty list that follows can therefore come only from the search
		// itself.
		MyApplication.getRequestQueue().cancelAll(request -> true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, results.getChildCount());
	}

	@Test
	public void historyKeptWithoutRepeatsClearedAndEmptyKeywordRefused() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// List.of() equals an empty ArrayList, because List.equals compares elements only.
		assertEquals(List.of(), history(search));
		assertEquals(View.GONE, search.findViewById(R.id.tv_clean_search).getVisibility());
		// An empty keyword is refused with a toast, and the history stays shown.
		search(search, "");
		assertEquals("搜索框不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.list_history).getVisibility());

		search(search, "公园");
		search(search, "医保");
		EditText et = search.findViewById(R.id.et_search);
		et.setText("公园");
		// The keyboard's search action works the same as the search button.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.waitFor(() -> true);
		// Searching 公园 again moves it to the front instead of adding it twice, so the order is 医保,
		// 公园 and not 公园, 医保, 公园.
		assertEquals(Arrays.asList("医保", "公园"), history(search));

		// kept for the next opening; the footer clears it for good
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(Arrays.asList("医保", "公园"), history(search));
		View clean = search.findViewById(R.id.tv_clean_search);
		assertEquals(View.VISIBLE, clean.getVisibility());
		clean.performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), history(search));
		assertEquals(View.GONE, clean.getVisibility());
		// A further new activity confirms that the clearing was kept as well.
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(List.of(), history(search));
	}

	/** A result row bound again shows its new item: no big-image style, no third picture of the item before. */
	@Test
	public void resultRowReusedForAnotherItem() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		String[] p = AppRun.PICTURES;
		SearchShopAddressAdapter adapter = new SearchShopAddressAdapter(
				Arrays.asList(AppRun.news("4", p), AppRun.news("3", p), AppRun.news("1", p[0], p[1])), search, null);
		AppRun.assertRowReused(adapter);
	}

	private static void search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		// Each call searches through the button, whose click also records the keyword in the
		// history.
		search.findViewById(R.id.iv_right_search).performClick();
		AppRun.waitFor(() -> true);
	}

	private static List<String> history(SearchActivity search) {
		ListView list = search.findViewById(R.id.list_history);
		// A ListView wraps its adapter in a HeaderViewListAdapter only once headers or footers are
		// added. The wrapped adapter's count leaves those rows out.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add((String) adapter.getItem(i));
		return items;
	}

	private static void layout(View view) {
		// Pending posts, such as a new adapter's data, are run first so that the measure sees
		// them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// An exact 720 by 2000 size leaves room for at least the first result rows.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 2000);
	}

	/** The row shows its title in ll_news or, with one picture, in rl_single. */
	private static String titleOf(View row) {
		// For example, a row whose rl_single is visible gives the text of tv_single_title; any
		// other row gives tv_title.
		int id = row.findViewById(R.id.rl_single).getVisibility() == View.VISIBLE ? R.id.tv_single_title : R.id.tv_title;
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
