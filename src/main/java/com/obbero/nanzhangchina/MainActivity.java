/*
 * Main screen with three bottom tabs (news, services, me), held as sibling views whose visibility
 * selectTab switches. At startup it fetches a device id if none is stored, then the channel list.
 * buildChannels orders the channels, fills the scrollable channel bar and gives the ViewPager one
 * NewsFragment per channel. onResume recreates the activity if night mode changed since creation;
 * otherwise it refreshes the "me" page. Server replies arrive in backSuccessHttp keyed by request
 * code, and the channel sort popup reports its closing through myClick.
 */
package com.obbero.nanzhangchina;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.adapter.CommentAdapter;
import com.obbero.nanzhangchina.bean.CommentListBean;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.bean.UserInfoBean;
import com.obbero.nanzhangchina.login.LoginActivity;
import com.obbero.nanzhangchina.login.PersonaldataAvtivity;
import com.obbero.nanzhangchina.me.CollectionActivity;
import com.obbero.nanzhangchina.me.MyproblemActivity;
import com.obbero.nanzhangchina.me.SetActivity;
import com.obbero.nanzhangchina.me.SubmitActivity;
import com.obbero.nanzhangchina.news.NewsFragment;
import com.obbero.nanzhangchina.news.NewsOrderPPW;
import com.obbero.nanzhangchina.news.SearchActivity;
import com.obbero.nanzhangchina.news.data.HomePageData;
import com.obbero.nanzhangchina.server.ServerFragment;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面，底部栏：新闻 / 服务 / 我的
 */
public class MainActivity extends UnityActivity implements View.OnClickListener, MyClicker {

	private LinearLayout ll_news_page, ll_channels;
	private HorizontalScrollView hsv_channels;
	private ViewPager vp_news;
	private FrameLayout fl_server;
	private ScrollView sv_me;
	private TextView tv_tab_news, tv_tab_server, tv_tab_me, tv_name, tv_unread;
	private ImageView iv_head;
	private ServerFragment serverFragment;
	private BitmapUtils bitmapUtils;
	/** 服务器返回的全部频道，未排序 */
	private List<HomepageBean.Column> columns;
	/** 界面创建时的夜间模式，onResume时对比 */
	private boolean isNight;

	/**
	 * Each of these views gets this activity as its click listener in initViews, so every id must
	 * exist in activity_main and have a case in onClick.
	 */
	private int[] ids = new int[] { R.id.tv_tab_news, R.id.tv_tab_server, R.id.tv_tab_me, R.id.iv_order,
			R.id.iv_search, R.id.ll_me_head, R.id.tv_collection, R.id.ll_problem, R.id.tv_submit,
			R.id.tv_comment, R.id.tv_set };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 切换主题recreate()后不恢复旧的Fragment，频道和服务页都重新创建
		super.onCreate(null);
		// By this point the base onCreate has already run setContentAndTitleId and dataInit; the
		// status bar colour follows the same night flag.
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
		} else {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
		}
	}

	@Override
	protected void setContentAndTitleId() {
		// The theme must be set before setContentView inflates the layout. The flag is kept so
		// onResume can detect a change.
		isNight = application.getUserinfobean().isNight();
		if (isNight) {
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDay);
		}
		// -1 means there is no title bar.
		setContentAndTitleId(R.layout.activity_main, -1);
		// Views are looked up here so they exist before the base onCreate calls dataInit.
		initViews();
	}

	private void initViews() {
		ll_news_page = (LinearLayout) findViewById(R.id.ll_news_page);
		ll_channels = (LinearLayout) findViewById(R.id.ll_channels);
		hsv_channels = (HorizontalScrollView) findViewById(R.id.hsv_channels);
		vp_news = (ViewPager) findViewById(R.id.vp_news);
		fl_server = (FrameLayout) findViewById(R.id.fl_server);
		sv_me = (ScrollView) findViewById(R.id.sv_me);
		tv_tab_news = (TextView) findViewById(R.id.tv_tab_news);
		tv_tab_server = (TextView) findViewById(R.id.tv_tab_server);
		tv_tab_me = (TextView) findViewById(R.id.tv_tab_me);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_unread = (TextView) findViewById(R.id.tv_unread);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		bitmapUtils = new BitmapUtils(this);
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
		// Swiping between news pages keeps the channel bar highlight in step.
		vp_news.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectChannel(position);
			}
		});
	}

	@Override
	protected void dataInit() {
		// The services fragment is not created until its tab is first chosen.
		selectTab(0);
		// 没有设备标识时先获取，100010返回后再请求频道
		if (StringUtil.isEmpty(application.getUserinfobean().getDeviceId())) {
			// The identification request goes out with an empty parameter map.
			map = new HashMap<>();
			HttpMethodUtil.identification(this, map);
		} else {
			HttpMethodUtil.column(this, userMap());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在设置里切换了夜间模式，整个界面按新主题重建
		if (isNight != application.getUserinfobean().isNight()) {
			recreate();
			return;
		}
		// Runs on every return to this screen, so changes made elsewhere to login, avatar or
		// unread messages show up.
		refreshMe();
	}

	/** 请求参数：DeviceId，登录后加上userId和assoc_token */
	private Map<String, String> userMap() {
		// A new map is built on each call and stored in the inherited field, so requests already
		// queued keep the map they were given.
		map = new HashMap<>();
		// DeviceId is always sent; userId and the token are added only when logged in.
		map.put("DeviceId", application.getUserinfobean().getDeviceId());
		if (application.getUserinfobean().isLogin()) {
			map.put("userId", application.getUserinfobean().getUserId());
			map.put("assoc_token", application.getUserinfobean().getAssoc_token());
		}
		return map;
	}

	/** 切换底部栏：0新闻 1服务 2我的；服务页用show/hide，以便onHiddenChanged刷新天气 */
	private void selectTab(int tab) {
		ll_news_page.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
		fl_server.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		sv_me.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Before the services tab is first opened no fragment exists, so there is nothing to hide.
		// Once added, the fragment is shown or hidden rather than replaced, so it keeps its state.
		if (serverFragment == null) {
			if (tab == 1) {
				serverFragment = new ServerFragment();
				ft.add(R.id.fl_server, serverFragment);
			}
		} else if (tab == 1) {
			ft.show(serverFragment);
		} else {
			ft.hide(serverFragment);
		}
		// Allows the commit even after the activity's state has been saved; the transaction may be
		// empty.
		ft.commitAllowingStateLoss();
		TextView[] tabs = { tv_tab_news, tv_tab_server, tv_tab_me };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.theme_titlebg_day : R.color.text_gray_deep));
		}
	}

	/** 按保存的顺序（如"3 7 12 "）排列频道，新频道排在后面，然后重建频道栏和新闻页 */
	private void buildChannels() {
		// Example: stored order "3 7 12 " with server channels 7, 5, 3 gives 3 then 7. Id 12 is
		// dropped because no channel has it, and 5 is appended at the end as a new channel.
		ArrayList<HomepageBean.Column> ordered = new ArrayList<>();
		String order = application.getUserinfobean().getNews_order();
		if (order != null) {
			// Trimming and splitting on runs of whitespace tolerates the trailing space and
			// repeated spaces.
			for (String id : order.trim().split("\\s+")) {
				for (HomepageBean.Column c : columns) {
					// The contains check keeps a channel from being added twice when its id
					// repeats in the stored order.
					if (c.columnId.equals(id) && !ordered.contains(c)) {
						ordered.add(c);
					}
				}
			}
		}
		// Channels missing from the saved order keep their server order at the end.
		for (HomepageBean.Column c : columns) {
			if (!ordered.contains(c)) {
				ordered.add(c);
			}
		}
		// The ordered list is stored in HomePageData, where the pager's getCount and the sort
		// popup read it.
		HomePageData.setUserChannelList(ordered);

		ll_channels.removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < ordered.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText(ordered.get(i).name);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, 0, pad, 0);
			// The label's index is stored in its tag. A tap jumps to the same pager position,
			// because the labels and the pages come from the same ordered list.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp_news.setCurrentItem((Integer) v.getTag());
				}
			});
			ll_channels.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// 新的adapter，旧频道的Fragment全部移除，每个频道一个NewsFragment
		vp_news.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Only the position is passed; the channel for it is the entry at that index in
				// HomePageData's user channel list.
				NewsFragment fragment = new NewsFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public int getCount() {
				// The count is read from HomePageData each time, so it matches the list last
				// stored by buildChannels.
				return HomePageData.getUserChannelList().size();
			}
		});
		// Highlights and scrolls to the first channel, the page the new adapter starts on.
		selectChannel(0);
	}

	/** 高亮选中的频道并滚动到它 */
	private void selectChannel(int position) {
		for (int i = 0; i < ll_channels.getChildCount(); i++) {
			((TextView) ll_channels.getChildAt(i)).setTextColor(i == position ? 0xffffffff : 0x99ffffff);
		}
		// Guards against a position for which no label exists.
		if (position < ll_channels.getChildCount()) {
			// Scrolls so the chosen label's left edge sits at the start of the bar;
			// HorizontalScrollView clamps at the far end.
			hsv_channels.smoothScrollTo(ll_channels.getChildAt(position).getLeft(), 0);
		}
	}

	/** 刷新“我的”页：头像、名字和新消息数 */
	private void refreshMe() {
		UserInfoBean user = application.getUserinfobean();
		// Resets to the default image first, so a user with no image, or a logged-out user, does
		// not keep an earlier avatar.
		iv_head.setImageResource(R.mipmap.default_head_image);
		if (user.isLogin()) {
			// Falls back to the phone number when no name is set.
			tv_name.setText(StringUtil.isEmpty(user.getName()) ? user.getPhone() : user.getName());
			if (!StringUtil.isEmpty(user.getImage())) {
				// A value containing "http" is used as a full address; any other value is treated
				// as a file name under the upload path.
				bitmapUtils.display(iv_head, user.getImage().contains("http") ? user.getImage()
						: "http://X67.app.example/upload/" + user.getImage());
			}
		} else {
			tv_name.setText("登录 / 注册");
		}
		// The unread count is also requested when logged out, with DeviceId only.
		HttpMethodUtil.new_unread(this, userMap());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_news:
			selectTab(0);
			break;
		case R.id.tv_tab_server:
			selectTab(1);
			break;
		case R.id.tv_tab_me:
			selectTab(2);
			break;
		case R.id.iv_order:
			// The order popup is only offered once channels have loaded.
			if (columns == null) {
				break;
			}
			// Sort flags are cleared first. The popup gets a new list holding the same Column
			// objects, so it sees these cleared flags.
			for (HomepageBean.Column c : HomePageData.getUserChannelList()) {
				c.isSort = false;
			}
			// 传入副本：拖动只改副本，保存的顺序在关闭后由buildChannels读取
			NewsOrderPPW ppw = new NewsOrderPPW(this,
					new ArrayList<>(HomePageData.getUserChannelList()), this);
			ppw.setWindowFilter(true, 0.7f);
			ppw.showAtLocation(ll_news_page, Gravity.TOP, 0, 0);
			break;
		case R.id.iv_search:
			openActivity(SearchActivity.class);
			break;
		case R.id.ll_me_head:
			openActivity(application.getUserinfobean().isLogin() ? PersonaldataAvtivity.class : LoginActivity.class);
			break;
		case R.id.tv_collection:
			openActivity(CollectionActivity.class);
			break;
		case R.id.ll_problem:
			openActivity(MyproblemActivity.class);
			break;
		case R.id.tv_submit:
			openActivity(SubmitActivity.class);
			break;
		case R.id.tv_comment:
			HttpMethodUtil.commentlist(this, userMap());
			break;
		case R.id.tv_set:
			openActivity(SetActivity.class);
			break;
		}
	}

	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		switch (method) {
		// 设备标识
		case HttpStaticApi.HTTP_IDENTIFICATION: {
			HomepageBean bean = GsonUtil.GsonToBean(data, HomepageBean.class);
			// On a failed identification no channel request is sent.
			if (bean.state == HttpStaticApi.REQUESTSUCCESS) {
				// userMap reads the device id back through getUserinfobean, so it must be stored
				// before building the channel request.
				application.getUserinfobean().setDeviceId(bean.DeviceId);
				HttpMethodUtil.column(this, userMap());
			}
			break;
		}
		// 频道
		case HttpStaticApi.HTTP_COLUMN: {
			HomepageBean bean = GsonUtil.GsonToBean(data, HomepageBean.class);
			// Any missing level in the reply counts as a failure, and the server message is shown.
			if (bean.state == HttpStaticApi.REQUESTSUCCESS && bean.list != null && bean.list.column != null) {
				columns = bean.list.column;
				buildChannels();
			} else {
				ToastUtil.makeShortText(this, bean.message);
			}
			break;
		}
		// 我的评论
		case HttpStaticApi.HTTP_COMMENT_LIST: {
			CommentListBean bean = GsonUtil.GsonToBean(data, CommentListBean.class);
			// Three outcomes: the server's error message, a "no comments" toast for an empty list,
			// or a dialog listing the comments.
			if (bean.state != HttpStaticApi.REQUESTSUCCESS) {
				ToastUtil.makeShortText(this, bean.message);
			} else if (bean.list == null || bean.list.size() == 0) {
				ToastUtil.makeShortText(this, "暂无评论");
			} else {
				new AlertDialog.Builder(this).setTitle("我的评论")
						.setAdapter(new CommentAdapter(bean.list, this), null)
						.setNegativeButton("关闭", null).show();
			}
			break;
		}
		// 新消息条数，大于0时显示在“我的问题”上
		case HttpStaticApi.HTTP_NEW_UNREAD: {
			DataBean bean = GsonUtil.GsonToBean(data, DataBean.class);
			// ACCOUNT_LOGOFF means the login expired: the user info is cleared and the login
			// screen opened.
			if (bean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
				showLogOff(this);
			} else if (bean.state == HttpStaticApi.REQUESTSUCCESS && bean.number > 0) {
				tv_unread.setText(String.valueOf(bean.number));
				tv_unread.setVisibility(View.VISIBLE);
			} else {
				tv_unread.setVisibility(View.GONE);
			}
			break;
		}
		}
	}

	@Override
	public void backFailureHttp(String data, int method) {
		super.backFailureHttp(data, method);
		// When offline, every failure shows the no-network toast. When online, every failure
		// except the unread-count request shows a generic error.
		if (!StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "网络未连接");
		} else if (method != HttpStaticApi.HTTP_NEW_UNREAD) {
			ToastUtil.makeShortText(this, "数据请求失败");
		}
	}

	@Override
	public void myClick(View view, int type) {
		// NewsOrderPPW关闭时传1；不在排序中关闭时它标记了isColumnsChanged
		if (type == 1 && HomePageData.isColumnsChanged) {
			// The flag is cleared before rebuilding, so the next close rebuilds only if another
			// change marks it again.
			HomePageData.isColumnsChanged = false;
			buildChannels();
		}
	}

	@Override
	public void myLongClick(View view, int type) {

	}
}
