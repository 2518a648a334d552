/*
 * Shows one channel's news feed in a pull-to-refresh RecyclerView, with a carousel list and a
 * paged news list both handed to one NewsAdapter. On first view it either requests a device id
 * first and then the feed, or requests the feed directly; replies come back through
 * backSuccessHttp and backFailureHttp, keyed by result flag. The fields time and page carry paging
 * state: time is the cursor sent with the next request, and refresh or a matching broadcast resets
 * both. Clicks open NewsDetailsActivity after storing the item in DataCache4News, and onResume
 * copies the comment count and collect flag back into the lists.
 */
package com.obbero.nanzhangchina.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.BaseFragment;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.adapter.NewsAdapter;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.news.data.DataCache4News;
import com.obbero.nanzhangchina.news.data.HomePageData;
import com.obbero.nanzhangchina.news.data.ShareInfo;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment implements MyClicker,
		SwipeRefreshLayout.OnRefreshListener {

	// 定义首页轮播图所展示的图片数据
	private List<HomepageBean.Carousel> photoList;
	/** 用来存储普通新闻信息实体类 */
	private List<HomepageBean.News> list;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView rv_news;
	private NewsAdapter adapter;
	private LinearLayoutManager linearLayoutManager;

	private int DEFAULT_SIZE = 19;
	// 判断是否加载完成
	private boolean isOver = false;

	/**
	 * Adapter position of the last visible row, updated on every scroll and compared with the item
	 * count once scrolling stops.
	 */
	private int lastVisibleItem = 0;
	/**
	 * Cursor for the next page: the newtime of the last news item in the latest non-empty reply;
	 * empty means start from the beginning.
	 */
	private String time = "";
	/**
	 * Only the value 1 changes behaviour: a reply for page 1 clears the news list before
	 * appending.
	 */
	private int page = 1;
	// 判断是否进入NewsDetailsActivity，用来作onResume回来后的操作
	private boolean hadComeIntoNewsDetials = false;
	// 判断是否点击轮播图进入NewsDetailsActivity， 用来作onResume回来后的操作
	private boolean hadComeIntoNewsRowPics = false;

	private int index;
	/**
	 * Channel id of the previous request; httpData compares the current channel's id against it.
	 */
	private String columnId;
	/**
	 * True when this request is for a different channel than the previous one, which drops the
	 * cursor and makes the reply clear both lists.
	 */
	private boolean isColumnIdChanged;

	@Override
	protected void setContentAndTitleId() {
		// Picks the activity theme from the user's night-mode flag before the layout id is passed
		// on.
		if (application.getUserinfobean().isNight()) {
			getActivity().setTheme(R.style.MyThemeNight);
		} else {
			getActivity().setTheme(R.style.MyThemeDay);
		}
		setContentAndTitleId(R.layout.fragment_news, -1);
	}

	@Override
	public void afterViewCreated(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.afterViewCreated(inflater, container, savedInstanceState);
		// initView must run first, because initData attaches the adapter to rv_news.
		initView();
		initData();
		registReciever();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// list is created in initData just before the adapter, so before initData both are null
		// and the refresh is skipped; an empty list also skips it.
		if (list != null && list.size() != 0) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		rv_news = (RecyclerView) findViewById(R.id.rv_news);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_container);
		linearLayoutManager = new LinearLayoutManager(getContext());
		rv_news.setLayoutManager(linearLayoutManager);
		rv_news.setOnScrollListener(scrollListener);

		refreshLayout.setOnRefreshListener(this);
		// The spinner travels from 0 to 24dp, converted to pixels; at density 3.0 that is 72 px.
		refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));
		// Shows the spinner for the first load; the reply handlers turn it off.
		refreshLayout.setRefreshing(true);
	}

	private void initData() {
		list = new ArrayList<HomepageBean.News>();
		photoList = new ArrayList<HomepageBean.Carousel>();

		// With no device id, the identification reply stores one and then calls httpData, so the
		// feed request is sent only once an id exists.
		if (application.getUserinfobean().getDeviceId() == null
				|| application.getUserinfobean().getDeviceId()
						.equals("")) {
			map = new HashMap<>();
			HttpMethodUtil.identification(this, map);
		} else {
			httpData(time);
		}
		// The adapter shares these two list objects, so later clear/addAll plus
		// notifyDataSetChanged is enough; reassigning the lists would detach them from the
		// adapter.
		adapter = new NewsAdapter(photoList, list, getActivity(), this);
		rv_news.setAdapter(adapter);
	}

	/** 网络请求数据 */
	private void httpData(String time) {
		index = (Integer) getArguments().get("index");
		// On the first call columnId is null, so equals is false and the request counts as a
		// channel change.
		if (HomePageData.getUserChannelList().get(index).columnId
				.equals(columnId)) {
			isColumnIdChanged = false;
		} else {
			isColumnIdChanged = true;
		}
		columnId = HomePageData.getUserChannelList().get(index).columnId;
		// An empty cursor means a fresh start, so the end-of-feed flag is cleared.
		if (time.equals("")) {
			isOver = false;
		}
		// After a channel switch the old cursor is ignored: with time "X" from the previous
		// channel, the request sends "".
		String t = isColumnIdChanged ? "" : time;
		map = new HashMap<>();
		map.put("DeviceId",
				application.getUserinfobean().getDeviceId());
		map.put("columnId", columnId);
		map.put("time", t);

		if (application.getUserinfobean().isLogin()) {
			map.put("userId",
					application.getUserinfobean().getUserId());
			map.put("assoc_token", application
					.getUserinfobean().getAssoc_token());
		}
		// The reply arrives as HTTP_NEWINDEX in backSuccessHttp or backFailureHttp.
		HttpMethodUtil.newindex(this, map);
	}

	/**
	 * Index into list of the last clicked news row.
	 */
	private int position;

	@Override
	public void backSuccessHttp(String jsondata, int ResultFlag) {
		super.backSuccessHttp(jsondata, ResultFlag);
		Log.e("TAG", jsondata);
		switch (ResultFlag) {
		// 获取设备标识
		case HttpStaticApi.HTTP_IDENTIFICATION: {
			HomepageBean bean = GsonUtil.GsonToBean(jsondata,
					HomepageBean.class);
			// Any other state leaves the device id empty and sends no feed request.
			if (bean.state == HttpStaticApi.REQUESTSUCCESS) {
				application.getUserinfobean().setDeviceId(
						bean.DeviceId);
				httpData(time);
			}
			break;
		}
		// 新闻列表
		case HttpStaticApi.HTTP_NEWINDEX: {

			HomepageBean bean = GsonUtil.GsonToBean(jsondata,
					HomepageBean.class);

			// Drops the previous channel's items before this channel's reply is merged.
			if (isColumnIdChanged) {
				list.clear();
				photoList.clear();
			}
			if (bean.list.news.size() != 0) {
				time = bean.list.news.get(bean.list.news.size() - 1).newtime;
				// Page 1 replaces the list and later pages append: after refresh, 20 items replace
				// the list; a loadMore reply for page 2 adds its items after them.
				if (page == 1) {
					list.clear();
				}
				// The carousel is replaced by every non-empty reply, never accumulated.
				photoList.clear();
				photoList.addAll(bean.list.carousel);

				list.addAll(bean.list.news);

				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
			} else {
				// An empty news list marks the end; time and the lists keep their values.
				isOver = true;
				refreshLayout.setRefreshing(false);
			}
			break;
		}
		}
	}

	@Override
	public void backFailureHttp(String jsondata, int ResultFlag) {
		super.backFailureHttp(jsondata, ResultFlag);
		// The toast appears only when offline; other failures are silent.
		if (!StringUtil.isNetworkConnected(getActivity())) {
			ToastUtil.makeShortText(getActivity(), "网络未连接");
		}
		switch (ResultFlag) {
		// Only a feed failure stops the spinner.
		case HttpStaticApi.HTTP_NEWINDEX: {
			refreshLayout.setRefreshing(false);
			break;
		}
		}
	}

	@Override
	public void onRefresh() {
		// Resetting cursor and page makes the reply replace the list.
		time = "";
		page = 1;
		httpData(time);
	}

	public void loadMore() {
		// The spinner doubles as a busy flag: while a request, including the first load, is in
		// flight, scrolling to the end sends nothing new.
		if (isOver) {
			refreshLayout.setRefreshing(false);
		} else if (!refreshLayout.isRefreshing()) {
			// 上一次加载未返回时不重复请求同一页
			refreshLayout.setRefreshing(true);
			page++;
			httpData(time);
		}
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView,
				int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// With 21 items and lastVisibleItem 20, 20 + 1 == 21, so stopping at the bottom calls
			// loadMore.
			if (newState == RecyclerView.SCROLL_STATE_IDLE
					&& lastVisibleItem + 1 == adapter.getItemCount()) {
				loadMore();
			}
		}
	};

	@Override
	public void myClick(View v, int action) {
		Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
		switch (action) {
		// 点击新闻列表的事件
		case 0:
			// The tag is one above the list index: tag 3 reads list.get(2).
			position = (Integer) v.getTag() - 1;
			intent.putExtra("newId", list.get(position).newId);
			intent.putExtra("number", list.get(position).number);
			intent.putExtra("collect", list.get(position).collect);

			ShareInfo.setTitle(getResources().getString(R.string.app_name));
			ShareInfo.setContent(list.get(position).title);
			// Falls back to the logo picture when the item has no first image.
			if (list.get(position).img == null
					|| list.get(position).img.size() == 0
					|| StringUtil.isEmpty(list.get(position).img.get(0))) {
				ShareInfo.setPic_url(getResources().getString(
						R.string.logo_rect_url));
			} else {
				ShareInfo.setPic_url("http://news.example/upload/"
						+ list.get(position).img.get(0));
			}

			// Stores position and values so onResume can check the same item is still at that
			// position.
			DataCache4News.setNewsPosition(position);
			DataCache4News.setNewsId(list.get(position).newId);
			DataCache4News.setNewsCommentCount(list.get(position).number);
			// collect "1" means collected; a non-numeric value throws NumberFormatException.
			DataCache4News.setIsCollected(Integer
					.parseInt(list.get(position).collect) == 1);
			hadComeIntoNewsDetials = true;
			startActivity(intent);
			break;
		// 点击轮播图的事件
		case 1:
			// Carousel views carry their values in tags keyed by R.string ids.
			String newId = (String) v.getTag(R.string.one);
			String number = (String) v.getTag(R.string.two);
			String collect = (String) v.getTag(R.string.three);
			String url = (String) v.getTag(R.string.four);
			String title = (String) v.getTag(R.string.five);

			ShareInfo.setTitle(getResources().getString(R.string.app_name));
			ShareInfo.setContent(title);
			if (!TextUtils.isEmpty(url)) {
				ShareInfo.setPic_url("http://news.example/upload/" + url);
			} else {
				// A carousel entry without an image shares an empty picture url, unlike news rows,
				// which fall back to the logo.
				ShareInfo.setPic_url("");
			}

			DataCache4News.setNewsId(newId);
			DataCache4News.setNewsCommentCount(number);
			DataCache4News.setIsCollected(Integer.parseInt(collect) == 1 ? true
					: false);
			hadComeIntoNewsRowPics = true;
			intent.putExtra("newId", newId);
			intent.putExtra("number", number);
			intent.putExtra("collect", collect);
			startActivity(intent);
			break;
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		if (hadComeIntoNewsDetials) {
			// If the stored position still holds the same id, the item is updated in place;
			// otherwise the list changed meanwhile and the current page is fetched again.
			int pos = DataCache4News.getNewsPosition();
			if (list.get(pos).newId.equals(DataCache4News.getNewsId())) {
				list.get(pos).number = DataCache4News.getNewsCommentCount();
				list.get(pos).collect = DataCache4News.isCollected() ? "1"
						: "0";
				// Sets baowse to "1" on the opened item.
				list.get(pos).baowse = "1";
				adapter.notifyDataSetChanged();
			} else {
				httpData(time);
			}
			hadComeIntoNewsDetials = false;
		}
		if (hadComeIntoNewsRowPics) {
			String newsId = DataCache4News.getNewsId();
			String commentCount = DataCache4News.getNewsCommentCount();
			String isCollected = DataCache4News.isCollected() ? "1" : "0";
			for (int i = 0; i < photoList.size(); i++) {
				// Updates the first carousel entry whose id matches the stored one.
				if (newsId.equals(photoList.get(i).newId)) {
					photoList.get(i).number = commentCount;
					photoList.get(i).collect = isCollected;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void myLongClick(View v, int position) {

	}

	// ----------------注册广播接收器
	private LocalReceiver receiver;

	/**
	 * Called from afterViewCreated each time the view is created; listens on the activity for the
	 * action string from resources.
	 */
	private void registReciever() {
		receiver = new LocalReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getResources()
				.getString(R.string.action_my_receiver));
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图重建时会重新注册，这里注销旧的接收器
		getActivity().unregisterReceiver(receiver);
	}

	public class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reading columnId here makes the following httpData see no channel change, so the
			// lists are not cleared first; page 1 clears the news list when the reply arrives.
			Bundle bundle = getArguments();
			index = (Integer) bundle.get("index");
			columnId = HomePageData.getUserChannelList().get(index).columnId;
			// 广播中的频道id以空格分隔，包含当前频道时刷新
			String columnIds = intent.getStringExtra("columnId");
			// For "3 7 12", the channel with id "7" reloads; an id listed twice sends two
			// requests.
			String[] split = columnIds.split(" ");
			for (int i = 0; i < split.length; i++) {
				if (split[i].equals(columnId)) {
					// 从第一页重新加载，回复替换列表而不是追加
					page = 1;
					httpData("");
				}
			}
		}

	}

}
