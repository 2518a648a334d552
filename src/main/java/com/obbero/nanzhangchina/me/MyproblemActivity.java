/*
 * Screen listing the user's questions. setContentAndTitleId picks the day or night theme before
 * inflating and wires the RecyclerView to its adapter. onResume builds request parameters from the
 * device id, adds the user id and token when logged in, and calls HttpMethodUtil.problem. The
 * reply arrives in backSuccessHttp. On success it refills the list, refreshes the adapter and
 * toggles the empty-state text. Otherwise it hands a logged-off state to showLogOff or shows the
 * server message.
 */
package com.obbero.nanzhangchina.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.adapter.ProplemAdapter;
import com.obbero.nanzhangchina.bean.ProplemsBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的问题
 */
public class MyproblemActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener {

	private RecyclerView rv_problem;
	private TextView tv_empty;
	private ProplemAdapter adapter;
	private List<ProplemsBean.ListEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar tint follows the same night flag as the theme.
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
		} else {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
		}
	}

	@Override
	protected void setContentAndTitleId() {
		if (application.getUserinfobean().isNight()) {
			// setTheme has to run before the layout is inflated, or the theme's attributes do not
			// apply.
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDay);
		}
		setContentAndTitleId(R.layout.activity_myproblem, R.id.title);
		rv_problem = (RecyclerView) findViewById(R.id.rv_problem);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		rv_problem.setLayoutManager(new LinearLayoutManager(this));
		// 适配器持有同一个list，刷新时原地清空再添加
		list = new ArrayList<>();
		adapter = new ProplemAdapter(list, this);
		rv_problem.setAdapter(adapter);
	}

	@Override
	protected void dataInit() {
		setTitle("我的问题", R.mipmap.to_left, null);
		titleBar.setOnNormalTitleClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新加载，回复数和状态可能已变化
		map = new HashMap<>();
		map.put("DeviceId", application.getUserinfobean().getDeviceId());
		if (application.getUserinfobean().isLogin()) {
			map.put("userId", application.getUserinfobean().getUserId());
			map.put("assoc_token", application.getUserinfobean().getAssoc_token());
		}
		HttpMethodUtil.problem(this, map);
	}

	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		// Only HTTP_PROBLEM replies are handled here; other method codes are ignored.
		switch (method) {
		case HttpStaticApi.HTTP_PROBLEM:
			ProplemsBean bean = GsonUtil.GsonToBean(data, ProplemsBean.class);
			if (bean.state == HttpStaticApi.REQUESTSUCCESS) {
				list.clear();
				// A null list in the reply is treated as empty, which shows tv_empty.
				if (bean.list != null) {
					list.addAll(bean.list);
				}
				adapter.notifyDataSetChanged();
				tv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			} else if (bean.state == HttpStaticApi.ACCOUNT_LOGOFF) {
				showLogOff(this);
			} else {
				ToastUtil.makeShortText(this, bean.message);
			}
			break;
		}
	}

	@Override
	public void backFailureHttp(String data, int method) {
		super.backFailureHttp(data, method);
		// The failure toast tells a missing connection apart from a failed request.
		if (StringUtil.isNetworkConnected(this)) {
			ToastUtil.makeShortText(this, "数据请求失败");
		} else {
			ToastUtil.makeShortText(this, "网络未连接");
		}
	}

	@Override
	public void onNormalTitleClick(View view, int menuEvent) {
		switch (menuEvent) {
		// 标题栏左侧返回
		case 513:
			finish();
			break;
		}
	}
}
