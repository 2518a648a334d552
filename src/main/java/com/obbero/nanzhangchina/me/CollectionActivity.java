/*
 * Shows the user's saved news list and opens an item's detail page when a row is clicked.
 * setContentAndTitleId applies the day or night theme, inflates the layout, then looks up views,
 * wires the login link and attaches an empty adapter. onResume resets the panels and calls
 * refresh, so the list is fetched again on each return to this screen. The request goes out
 * through HttpMethodUtil.collect, and its result comes back in backSuccessHttp or backFailureHttp,
 * keyed by the method code.
 */
package com.obbero.nanzhangchina.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.MyClicker;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.adapter.CollectionAdapter;
import com.obbero.nanzhangchina.bean.CollectionBean;
import com.obbero.nanzhangchina.bean.HomepageBean;
import com.obbero.nanzhangchina.login.LoginActivity;
import com.obbero.nanzhangchina.news.NewsDetailsActivity;
import com.obbero.nanzhangchina.news.data.DataCache4News;
import com.obbero.nanzhangchina.news.data.ShareInfo;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class CollectionActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener,View.OnClickListener,MyClicker {

	private ListView list_view;
	private LinearLayout ll_collection,ll_remind,ll_guide_to_login;
	private CollectionAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * always sees the same instance.
	 */
	private List<HomepageBean.News> list;

	private String newsId;
	private boolean hadComeIntoNewsDetials = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar tint follows the same night flag that setContentAndTitleId uses to pick
		// the theme.
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
		}else{
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
		}
	}

	@Override
	protected void setContentAndTitleId() {
		// The theme is set before the layout is inflated on the next call, so the views take the
		// night or day style.
		if(application.getUserinfobean().isNight()){
			setTheme(R.style.MyThemeNight);
		}else{
			//设置默认主题
			setTheme(R.style.MyThemeDay);
		}
		setContentAndTitleId(R.layout.activity_collection, R.id.title);
		// initViews runs first because initListener and initData use the views it looks up.
		initViews();
		initListener();
		initData();
	}

	private TextView tv_to_login;
	private void initViews(){
		ll_collection = (LinearLayout) findViewById(R.id.ll_collection);
		list_view = (ListView) findViewById(R.id.list_view);
		ll_remind = (LinearLayout) findViewById(R.id.ll_remind);
		ll_guide_to_login = (LinearLayout) findViewById(R.id.ll_guide_to_login);
		tv_to_login = (TextView) findViewById(R.id.tv_to_login);
	}
	private void initData(){
		// Starts empty; rows appear only after refresh's response arrives.
		list = new ArrayList<>();
		adapter = new CollectionAdapter(list, this, this);
		list_view.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		DataCache4News.setSearch_content(null);
		if(application.getUserinfobean().isLogin()){
			ll_guide_to_login.setVisibility(View.GONE);
		}else{
			ll_guide_to_login.setVisibility(View.VISIBLE);
		}
		// Each resume shows the list panel again; backSuccessHttp switches to the reminder panel
		// only when the fetch returns no items.
		ll_remind.setVisibility(View.GONE);
		ll_collection.setVisibility(View.VISIBLE);
		refresh();
	}

	private void refresh(){
		// A fresh map per call keeps the login fields of an earlier request out of an anonymous
		// one.
		map = new HashMap<>();
		// The device id is always sent; the user id and token are added only when logged in.
		map.put("DeviceId", application.getUserinfobean().getDeviceId());
		if(application.getUserinfobean().isLogin()){
			//登陆了的话查询用户的收藏数据
			map.put("userId",application.getUserinfobean().getUserId());
			map.put("assoc_token", application.getUserinfobean().getAssoc_token());
		}
		HttpMethodUtil.collect(this,map);
	}

	@Override
	public void backSuccessHttp( String data, int method) {
		super.backSuccessHttp(data, method);
		switch (method) {
			case HttpStaticApi.HTTP_COLLECT:
				CollectionBean collectionBean = GsonUtil.GsonToBean(data,CollectionBean.class);
				// On a non-success state the list and panels stay as they were, and only the
				// server message is shown.
				if(collectionBean.state==HttpStaticApi.REQUESTSUCCESS){
					list.clear();
					// A null or empty list leaves list cleared, so the adapter shows no rows and
					// the reminder panel replaces the list.
					if(collectionBean.list!=null&&collectionBean.list.size() > 0){
						list.addAll(collectionBean.list);
					}else{
						ll_collection.setVisibility(View.GONE);
						ll_remind.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.makeShortText(this, collectionBean.message);
				}
				break;
		}
	}

	@Override
	public void backFailureHttp( String data, int method) {
		super.backFailureHttp(data, method);
		// The toast text separates a failed request from having no network connection.
		if (StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "数据请求失败");
		} else {
			ToastUtil.makeShortText(this, "网络未连接");
		}
	}

	private void initListener() {
		tv_to_login.setOnClickListener(this);
	}

	@Override
	protected void dataInit() {
		setTitle("我的收藏", R.mipmap.to_left, null);
		titleBar.setOnNormalTitleClickListener(this);
	}

	@Override
	public void onNormalTitleClick(View view, int menuEvent) {
		switch (menuEvent){
			// 标题栏左侧返回
			case 513:
				finish();
				break;
		}
	}

	@Override
	public void myClick(View view, int type) {
		switch (type){
			/**
			 * 跳转原文
			 */
			case 2:
				// The clicked view's tag must hold the row position as an Integer; a null tag
				// fails on unboxing.
				int pos = (Integer) view.getTag();
				Intent intent = new Intent(this,NewsDetailsActivity.class);
				intent.putExtra("newId",list.get(pos).newId);
				intent.putExtra("number",list.get(pos).number);
				intent.putExtra("collect","1");
				// The share fields are set statically before the detail screen starts, with the
				// app name as title and the news title as content.
				ShareInfo.setTitle(getResources().getString(R.string.app_name));
				ShareInfo.setContent(list.get(pos).title);
				// The first image is used only if img exists, is non-empty and its first entry is
				// non-empty; otherwise the logo URL resource is used.
				if(list.get(pos).img != null&& list.get(pos).img.size() != 0 && !StringUtil.isEmpty(list.get(pos).img.get(0))){
					ShareInfo.setPic_url("http://files.example/upload/"+list.get(pos).img.get(0));
				}else{
					//没图用这个
					ShareInfo.setPic_url(getResources().getString(R.string.logo_rect_url));
				}
				//记录这个收藏id
				newsId = list.get(pos).newId;
				startActivity(intent);
				break;
		}
	}

	@Override
	public void myLongClick(View view, int type) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// After the user returns from login, onResume fetches the list again with the new
			// login state.
			case R.id.tv_to_login:
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				break;
		}
	}
}
