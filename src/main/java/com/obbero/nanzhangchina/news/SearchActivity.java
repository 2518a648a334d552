/*
 * Runs the news search screen: it sends a search keyword with the device id to the server and
 * shows the returned news in a results list that replaces a list of past searches. dataInit runs
 * initeView, initData and initListener in that order, and each step uses views set up by the one
 * before it. History is kept in SharedPreferences as one comma-separated string with the newest
 * entry first, and is reloaded after every save. Tapping a history entry searches again; tapping a
 * result fills ShareInfo and opens NewsDetailsActivity. Leaving the screen resets the cached
 * search keyword in DataCache4News.
 */
package com.obbero.nanzhangchina.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.adapter.SearchShopAddressAdapter;
import com.obbero.nanzhangchina.adapter.SearchTextAdapter;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.news.data.DataCache4News;
import com.obbero.nanzhangchina.news.data.ShareInfo;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ObjectUtils;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends UnityActivity implements View.OnClickListener, MyClicker {
	private TextView tv_clean_search;
	private EditText et_search;
	private ImageView iv_left, iv_search, iv_clear;
	private HomepageBean.SearchBean dataBean;
	private String searchString, content;
	/**
	 * Passed to the results adapter in initData. It is only cleared and refilled, never
	 * reassigned, so the adapter's notify calls always reflect its contents.
	 */
	private List<HomepageBean.News> list = new ArrayList<HomepageBean.News>();
	private SearchShopAddressAdapter searchShopAddreddAdapter;
	private ListView ptrlv_ListView;
	private ListView list_history;
	private SearchTextAdapter searchTextAdapter;
	private String[] history_arr;
	/**
	 * Rebuilt on each gethistory call; myClick type 1 reads it by the tapped view's tag index.
	 */
	private List<String> historyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tints the status area to match the day or night theme.
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
		} else {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
		}
	}

	@Override
	protected void setContentAndTitleId() {
		// The theme must be set before the layout is inflated, or the views would not pick up
		// night-mode styling.
		if (application.getUserinfobean().isNight()) {
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDay);
		}
		setContentAndTitleId(R.layout.activity_search_shop, -1);
	}

	@Override
	protected void dataInit() {
		initeView();
		initData();
		initListener();
	}

	private void initeView() {
		list_history = (ListView) findViewById(R.id.list_history);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_left = (ImageView) findViewById(R.id.iv_left_back);
		iv_search = (ImageView) findViewById(R.id.iv_right_search);
		ptrlv_ListView = (ListView) findViewById(R.id.ptrlv_ListView);
		// Hidden at first so only the history list shows until a search succeeds.
		ptrlv_ListView.setVisibility(View.GONE);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the inactive search icon and hides the clear button.
				if (TextUtils.isEmpty(s)) {
					iv_search.setImageResource(R.mipmap.search_unclick);
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_search.setImageResource(R.mipmap.search);
					iv_clear.setVisibility(View.VISIBLE);
				}
			}
		});
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});
	}

	private void initData() {
		View footerView = LayoutInflater.from(this).inflate(R.layout.footer_search, null);
		// The clear-history button is inside this footer, so it can only be found through
		// list_history after the footer is added.
		list_history.addFooterView(footerView);
		tv_clean_search = (TextView) list_history.findViewById(R.id.tv_clean_search);
		if (application.getUserinfobean().isNight()) {
			tv_clean_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_red_night));
			tv_clean_search.setTextColor(getResources().getColor(R.color.text_white_night));
		}
		// Must run after tv_clean_search is assigned, because gethistory sets its visibility.
		gethistory();
		searchShopAddreddAdapter = new SearchShopAddressAdapter(list, this, this);
		ptrlv_ListView.setAdapter(searchShopAddreddAdapter);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard's search action and a hardware search key. Unlike the
				// search button, this path sends no login fields and does not cache the keyword.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					content = et_search.getText().toString();
					if (!content.equals("")) {
						searchString = content;
						map = new HashMap<>();
						map.put("DeviceId", application.getUserinfobean().getDeviceId());
						map.put("search", searchString);
						HttpMethodUtil.search(SearchActivity.this, map);
						savehistory(content);
					} else {
						ToastUtil.makeShortText(SearchActivity.this, "搜索框不能为空");
					}
				}
				// Returning false lets the default editor action handling continue.
				return false;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box swaps the results list back for the history list.
				if (TextUtils.isEmpty(s)) {
					ptrlv_ListView.setVisibility(View.GONE);
					list_history.setVisibility(View.VISIBLE);
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	private void initListener() {
		tv_clean_search.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_search.setOnClickListener(this);
	}

	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		// The response is parsed before the switch, whatever the method code is.
		dataBean = GsonUtil.GsonToBean(data, HomepageBean.SearchBean.class);
		switch (method) {
			case HttpStaticApi.HTTP_SEARCH:
				if (dataBean.state == HttpStaticApi.REQUESTSUCCESS) {
					list.clear();
					list.addAll(dataBean.list.news);
					// The results list is still shown when it comes back empty; a toast tells the
					// user nothing matched.
					if (dataBean.list.news.size() == 0)
						ToastUtil.makeShortText(SearchActivity.this, "未搜索到相关信息");
					searchShopAddreddAdapter.notifyDataSetChanged();
					ptrlv_ListView.setVisibility(View.VISIBLE);
					list_history.setVisibility(View.GONE);
					ObjectUtils.Closekeyboard(SearchActivity.this);
				} else {
					setToasts(dataBean.message);
				}
				break;

		}
	}

	@Override
	public void backFailureHttp(String data, int method) {
		super.backFailureHttp(data, method);
		// Shows a different toast for no network than for a failure returned while connected.
		if (!StringUtil.isNetworkConnected(SearchActivity.this)) {
			setToasts("网络未连接");
		} else {
			setToasts("搜索失败");
		}
	}

	// 保存搜索记录
	private void savehistory(String string) {
		SharedPreferences mySharedPreferences = getSharedPreferences("history", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		String old_history = mySharedPreferences.getString("myhistory", "");
		StringBuilder stringBuilder = new StringBuilder(old_history);
		// 按完整条目判断是否已存在
		if (!("," + old_history).contains("," + string + ",")) {
			stringBuilder.insert(0, string + ",");
			editor.putString("myhistory", stringBuilder.toString());
			editor.commit();// 提交
		}
		gethistory();
	}

	// 获取搜索历史记录
	private void gethistory() {
		SharedPreferences mySharedPreferences = getSharedPreferences("history", MODE_PRIVATE);
		String history = mySharedPreferences.getString("myhistory", "");
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// split drops trailing empty strings, so "c,b,a," gives [c, b, a]. An empty store gives
		// [""], and that entry is removed below.
		history_arr = history.split(",");
		editor.commit();// 提交
		historyList = new ArrayList<String>();
		historyList.addAll(Arrays.asList(history_arr));
		if (historyList.get(0).equals("")) {
			historyList.remove(0);
		}
		if (historyList.size() == 0) {
			tv_clean_search.setVisibility(View.GONE);
		} else {
			tv_clean_search.setVisibility(View.VISIBLE);
		}
		searchTextAdapter = new SearchTextAdapter(historyList, this, this);
		list_history.setAdapter(searchTextAdapter);
	}

	// 清除记录
	private void cleanhistory() {
		SharedPreferences mySharedPreferences = getSharedPreferences("history", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Removes every key in the "history" preferences file, not just "myhistory".
		editor.clear();
		editor.commit();
		// historyList is the list handed to the adapter in gethistory, so it is cleared in place
		// before the adapter is notified.
		historyList.clear();
		tv_clean_search.setVisibility(View.GONE);
		searchTextAdapter.notifyDataSetChanged();
		ToastUtil.makeShortText(SearchActivity.this, "清除成功");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_left_back:
				// Resets the cached keyword on leaving; onKeyDown does the same for the back key.
				DataCache4News.setSearch_content(null);
				finish();
				break;
			case R.id.iv_right_search:
				list_history.setVisibility(View.GONE);
				content = et_search.getText().toString();
				// The keyword is cached even when it is empty.
				DataCache4News.setSearch_content(content);
				if (!content.equals("")) {
					// Old results are cleared before the request, so a failed search leaves an
					// empty list.
					list.clear();
					searchShopAddreddAdapter.notifyDataSetChanged();
					searchString = content;
					map = new HashMap<>();
					map.put("DeviceId", application.getUserinfobean().getDeviceId());
					map.put("search", searchString);
					// The user id and token are added only when the user is logged in.
					if (application.getUserinfobean().isLogin()) {
						map.put("userId", application.getUserinfobean().getUserId());
						map.put("assoc_token", application.getUserinfobean().getAssoc_token());
					}
					HttpMethodUtil.search(SearchActivity.this, map);
					savehistory(content);
				} else {
					// An empty search brings the history list back, because it was hidden above.
					list_history.setVisibility(View.VISIBLE);
					ToastUtil.makeShortText(SearchActivity.this, "搜索框不能为空");
				}
				break;
			case R.id.tv_clean_search:
				cleanhistory();
				break;
		}
	}

	@Override
	public void myClick(View view, int type) {
		// Type 1 comes from a history row and type 2 from a search result row. Each uses its
		// view's tag as the index into its own list.
		switch (type) {
			case 1:
				list.clear();
				// The view's tag must be an Integer position into historyList, or the cast
				// throws.
				int posi = (Integer) view.getTag();
				searchString = historyList.get(posi);
				// Setting the text fires both text watchers; since it is not empty, the clear
				// button shows. The entry is already in history, so it is not saved again.
				et_search.setText(searchString);
				et_search.setSelection(searchString.length());
				DataCache4News.setSearch_content(searchString);
				map = new HashMap<>();
				map.put("DeviceId", application.getUserinfobean().getDeviceId());
				map.put("search", searchString);
				HttpMethodUtil.search(SearchActivity.this, map);
				break;
			case 2:
				int posi1 = (Integer) view.getTag();
				// ShareInfo is filled before the details screen opens, so sharing there uses this
				// item's title and picture.
				ShareInfo.setTitle(getResources().getString(R.string.app_name));
				ShareInfo.setContent(list.get(posi1).title);
				// Uses the item's first image when present and non-empty; otherwise it falls back
				// to the logo URL resource.
				if (list.get(posi1).img != null && list.get(posi1).img.size() != 0 && !StringUtil.isEmpty(list.get(posi1).img.get(0))) {
					ShareInfo.setPic_url("http://pictures.example/upload/" + list.get(posi1).img.get(0));
				} else {
					ShareInfo.setPic_url(getResources().getString(R.string.logo_rect_url));
				}
				Intent intent = new Intent(SearchActivity.this, NewsDetailsActivity.class);
				intent.putExtra("newId", list.get(posi1).newId);
				intent.putExtra("number", list.get(posi1).number);
				intent.putExtra("collect", list.get(posi1).collect);
				startActivity(intent);
				break;
		}

	}

	@Override
	public void myLongClick(View view, int type) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				DataCache4News.setSearch_content(null);
				break;
		}
		// The default back handling still runs after the cache is reset.
		return super.onKeyDown(keyCode, event);
	}
}
