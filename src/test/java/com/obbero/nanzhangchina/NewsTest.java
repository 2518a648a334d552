package com.obbero.nanzhangchina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.customview.CarouselView;
import com.obbero.customview.PlayerView;
import com.obbero.nanzhangchina.adapter.NewsAdapter;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.news.NewsFragment;
import com.obbero.nanzhangchina.news.NewsOrderPPW;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 2 and 3: the news channels, their lists and pages, and the channel order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {

	@After
	public void stopRequests() {
		AppRun.stopRequests();
	}

	@Test
	public void channelsListsCarouselPagesAndRefreshes() throws Exception {
		MainActivity main = main();
		assertEquals("热点本地民生文旅", shown(main.findViewById(R.id.ll_channels)));
		RecyclerView rv = list(main, 0);
		// the list opens at its top: the carousel row, then the first news
		assertEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
		assertTrue(shown(rv.getChildAt(0)).contains("县城新建体育公园正式开放"));
		assertTrue(shown(rv.getChildAt(1)).contains("县城新建体育公园正式开放"));
		assertEquals(11, rv.getAdapter().getItemCount());

		((ViewGroup) main.findViewById(R.id.ll_channels)).getChildAt(1).performClick();
		AppRun.waitFor(() -> list(main, 1) != null && list(main, 1).getAdapter().getItemCount() == 11);
		assertTrue(shown(list(main, 1).getChildAt(1)).contains("城北菜市场改造完成"));
		((ViewGroup) main.findViewById(R.id.ll_channels)).getChildAt(0).performClick();

		// scrolling to the end fetches the next page
		toEnd(rv);
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 13);
		// a broadcast naming this channel loads it again from the first page
		main.sendBroadcast(new Intent(main.getString(R.string.action_my_receiver)).putExtra("columnId", "3 1"));
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 11);
		// only the pages the pager keeps listen; the one it dropped has let go
		assertEquals(main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NewsFragment).count(),
				shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
						.filter(r -> r.broadcastReceiver instanceof NewsFragment.LocalReceiver).count());

		toEnd(rv);
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 13);
		// pull to refresh at the top (below the carousel, which keeps its own drags) loads the first page again
		while (rv.canScrollVertically(-1)) {
			swipe(rv, 0.25f, 0.75f);
		}
		SwipeRefreshLayout pull = (SwipeRefreshLayout) rv.getParent();
		swipe(pull, 0.4f, 0.95f);
		assertTrue(pull.isRefreshing());
		// the spinner's animation, which then calls the listener, does not end under Robolectric
		fragment(main, 0).onRefresh();
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 11);
		assertFalse(pull.isRefreshing());
	}

	@Test
	public void pagesAppendOlderItemsAndStopAtTheEnd() throws Exception {
		RecyclerView rv = list(main(), 0);
		SwipeRefreshLayout spinner = (SwipeRefreshLayout) rv.getParent();
		toEnd(rv);
		assertTrue(spinner.isRefreshing());
		// stopping at the end again before the reply asks for page 2 only once
		swipe(rv, 0.75f, 0.25f);
		AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 13);
		// page 2 follows page 1 with strictly older items, none repeated
		String[] rows = { "夏粮收购工作有序推进", "县图书馆推出夜间阅读服务", "防汛应急演练在河堤举行" };
		for (int p = 10; p <= 12; p++) {
			int at = p;
			rv.scrollToPosition(at);
			AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(at) != null);
			assertTrue(shown(rv.findViewHolderForAdapterPosition(at).itemView).contains(rows[at - 10]));
		}

		// page 3 is empty: the list stays, the spinner stops
		swipe(rv, 0.75f, 0.25f);
		assertTrue(spinner.isRefreshing());
		AppRun.waitFor(() -> !spinner.isRefreshing());
		assertEquals(13, rv.getAdapter().getItemCount());
		// at the end no further page is asked for
		swipe(rv, 0.75f, 0.25f);
		assertFalse(spinner.isRefreshing());
	}

	@Test
	public void orderDraggedSavedAndTabsRebuilt() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.iv_order).performClick();
		NewsOrderPPW ppw = (NewsOrderPPW) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ppw.isShowing());
		View window = ppw.getContentView();
		TextView sort = window.findViewById(R.id.btn_sort);
		RecyclerView rv = window.findViewById(R.id.recycler);
		sort.performClick();
		assertEquals("完成", sort.getText().toString());
		AppRun.waitFor(() -> rv.findViewHolderForAdapterPosition(3) != null
				&& rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_sort).isShown());

		// drag 热点 down past 本地 and 民生, one row at a time as ItemTouchHelper does
		NewsOrderPPW.SimpleSwapCallback drag = ppw.new SimpleSwapCallback();
		drag.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(1));
		drag.onMove(rv, rv.findViewHolderForAdapterPosition(1), rv.findViewHolderForAdapterPosition(2));
		AppRun.waitFor(() -> true);
		assertEquals("本地民生热点文旅", shown(rv));
		sort.performClick();
		assertEquals("2 3 1 4 ", MyApplication.getInstance().getUserinfobean().getNews_order());

		window.findViewById(R.id.iv_up).performClick();
		assertFalse(ppw.isShowing());
		assertEquals("本地民生热点文旅", shown(main.findViewById(R.id.ll_channels)));
		AppRun.waitFor(() -> list(main, 0) != null && list(main, 0).getChildCount() > 1
				&& shown(list(main, 0).getChildAt(1)).contains("城北菜市场改造完成"));
	}

	@Test
	public void savedOrderComesFirstThenOtherChannels() throws Exception {
		AppRun.server();
		// 9 is no longer a channel; 1 and 3 were never ordered
		MyApplication.getInstance().getUserinfobean().setNews_order("4 9 2 ");
		MainActivity main = main();
		assertEquals("文旅本地热点民生", shown(main.findViewById(R.id.ll_channels)));
	}

	@Test
	public void recycledRowDropsTheBigImageStyle() throws Exception {
		MainActivity main = main();
		String[] p = AppRun.PICTURES;
		List<HomepageBean.News> news = Arrays.asList(AppRun.news("4", p), AppRun.news("1", p), AppRun.news("1", p[0], p[1]));
		@SuppressWarnings("unchecked")
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) new NewsAdapter(new ArrayList<>(), news, main, null);
		RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list(main, 0), -1);
		adapter.onBindViewHolder(row, 1);
		assertEquals(View.GONE, row.itemView.findViewById(R.id.iv_news_2).getVisibility());
		// the same row bound again to a three-picture item shows it as such
		adapter.onBindViewHolder(row, 2);
		assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_news_2).getVisibility());
		assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tv_comment).getVisibility());
		TextView title = row.itemView.findViewById(R.id.tv_title);
		assertEquals(16 * main.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
		// and then to a two-picture item keeps no third picture of the item before
		ImageView third = AppRun.loaded(row.itemView, R.id.iv_news_3);
		adapter.onBindViewHolder(row, 3);
		assertNull(third.getDrawable());
	}

	@Test
	public void carouselStaysUnderAFingerAndAnEmptiedOneStillSwipes() throws Exception {
		MainActivity main = main();
		CarouselView shown = list(main, 0).getChildAt(0).findViewById(R.id.showView);
		// with ends, a finger put down on the first page leaves it there
		shown.refreshAdapter(true);
		long t = SystemClock.uptimeMillis();
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		assertEquals(0, shown.getCurrentItem());
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));

		// a refresh whose reply has no carousel: the title bar goes, and a swipe finds no old slide
		List<HomepageBean.Carousel> photos = new ArrayList<>();
		for (String img : AppRun.PICTURES) {
			HomepageBean.Carousel c = new HomepageBean().new Carousel();
			c.newId = "1"; c.title = "标题"; c.img = img;
			photos.add(c);
		}
		@SuppressWarnings("unchecked")
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) new NewsAdapter(photos, new ArrayList<>(), main, null);
		RecyclerView.ViewHolder header = adapter.onCreateViewHolder(list(main, 0), 0);
		adapter.onBindViewHolder(header, 0);
		assertEquals(View.VISIBLE, header.itemView.findViewById(R.id.rl_title_bg).getVisibility());
		photos.clear();
		adapter.onBindViewHolder(header, 0);
		assertEquals(View.GONE, header.itemView.findViewById(R.id.rl_title_bg).getVisibility());
		CarouselView carousel = header.itemView.findViewById(R.id.showView);
		carousel.setCurrentItem(carousel.getCurrentItem() + 1);
	}

	@Test
	public void videoPlaysAgainAfterItsEndAndIsReleasedWhenItGoes() throws Exception {
		MainActivity main = main();
		String url = "http://media.example/upload/v104.mp4";
		ShadowMediaMetadataRetriever.addFrame(url, 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// as on a device, a call in the wrong state sends the player to its error state
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		PlayerView video = new PlayerView(main);
		video.setDataSource(url, "http://news.example/upload/n104.png");
		ViewGroup content = main.findViewById(android.R.id.content);
		content.addView(video);
		video.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		AppRun.loaded(video, R.id.preview);
		video.performClick();
		AppRun.waitFor(() -> players.get(players.size() - 1).isPlaying());
		// played to its end, a click plays it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(players.get(players.size() - 1).isPlaying());
		video.performClick();
		AppRun.waitFor(() -> players.get(players.size() - 1).isPlaying());
		content.removeView(video);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
	}

	/** MainActivity with its channels and the first channel's list loaded. */
	private MainActivity main() throws Exception {
		AppRun.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.waitFor(() -> list(main, 0) != null && list(main, 0).getAdapter().getItemCount() > 1
				&& !((SwipeRefreshLayout) list(main, 0).getParent()).isRefreshing());
		return main;
	}

	/** The news list of the channel at this tab position, once its fragment has a view. */
	private RecyclerView list(MainActivity main, int index) {
		NewsFragment f = fragment(main, index);
		return f == null ? null : (RecyclerView) f.getView().findViewById(R.id.rv_news);
	}

	private NewsFragment fragment(MainActivity main, int index) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsFragment && f.getArguments().getInt("index") == index && f.getView() != null) {
				return (NewsFragment) f;
			}
		}
		return null;
	}

	/** The texts of the visible TextViews under a view, joined. */
	private String shown(View v) {
		if (v instanceof TextView) {
			return v.isShown() ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(shown(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** Swipes the list up until its last row shows; the swipe that gets there ends on it. */
	private void toEnd(RecyclerView rv) {
		LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
		int i = 0;
		do {
			swipe(rv, 0.75f, 0.25f);
		} while (++i < 40 && lm.findLastVisibleItemPosition() < rv.getAdapter().getItemCount() - 1);
	}

	/** A slow finger drag from one height fraction to another, ending without a fling. */
	private void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y0 = v.getHeight() * from, y1 = v.getHeight() * to;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 4, 0));
		}
		// the finger rests before it lifts, so no fling follows
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_MOVE, x, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y1, 0));
	}
}
