/*
 * Builds the settings screen, which offers text size, a night mode switch, cache size and
 * clearing, a feedback entry, a version check and logout. Its theme and status bar tint follow the
 * night flag in the shared user info; toggling the switch writes that flag, starts EmptyActivity
 * and finishes this screen. Cache clearing and logout go through ConfirmPopUtils, which receives
 * the clicked view id and hands it back to confirmClick; confirmClick then runs clearCache or
 * requestLogout only when the user agreed. Text size is picked in a full-screen popup that writes
 * 1, 3 or 5 into the user info. onResume refreshes the cache size and the logout button's
 * visibility, and clearCache calls it again to redraw them.
 */
package com.obbero.nanzhangchina.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbero.customview.SlideSwitchView;
import com.obbero.http.HttpMethodUtil;
import com.obbero.http.HttpStaticApi;
import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.UnityActivity;
import com.obbero.nanzhangchina.bean.DataBean;
import com.obbero.utils.DataCleanManager;
import com.obbero.utils.FilesUtils;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.SharedPreferenceUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SetActivity extends UnityActivity implements Titlebar.OnNormalTitleClickListener, View.OnClickListener, SlideSwitchView.SlideListener, ConfirmPopUtils.ConfirmClicker {

	private LinearLayout ll_text_size;
	private TextView tv_text_size;
	private SlideSwitchView switch_model;
	private LinearLayout ll_clear_cache;
	private TextView tv_cache_size;
	private LinearLayout ll_feedback;
	private LinearLayout ll_version_updating;
	private TextView tv_logout;
	/**
	 * One shared confirm helper serves both the cache and logout prompts, which are told apart by
	 * tag.
	 */
	private ConfirmPopUtils confirmPopUtils;
	private ImageView new_version_remind;
	private ImageView iv_right_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//状态栏设置
		if (application.getUserinfobean().isNight()) {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_night));
		} else {
			tintManager.setTintColor(getResources().getColor(R.color.theme_titlebg_day));
		}
	}
	
	@Override
	protected void setContentAndTitleId() {
		// The theme is applied before setContentAndTitleId inflates the layout, and listeners are
		// attached only after initViews has found the views.
		if (application.getUserinfobean().isNight()) {
			setTheme(R.style.MyThemeNight);
		} else {
			setTheme(R.style.MyThemeDay);
		}
		setContentAndTitleId(R.layout.activity_set,R.id.title);
		initViews();
		initListener();
	}

	private void initViews() {
		confirmPopUtils = new ConfirmPopUtils(this, this);
		ll_text_size = (LinearLayout)findViewById(R.id.ll_text_size);
		tv_text_size = (TextView)findViewById(R.id.tv_text_size);
		
		switch_model = (SlideSwitchView)findViewById(R.id.switch_model);
		ll_clear_cache = (LinearLayout)findViewById(R.id.ll_clear_cache);
		tv_cache_size = (TextView)findViewById(R.id.tv_cache_size);
		ll_feedback = (LinearLayout)findViewById(R.id.ll_feedback);
		ll_version_updating = (LinearLayout)findViewById(R.id.ll_version_updating);
		new_version_remind = (ImageView)findViewById(R.id.new_version_remind);
		iv_right_feedback = (ImageView)findViewById(R.id.iv_right_feedback);
		tv_logout = (TextView)findViewById(R.id.tv_logout);
		
		if (application.getUserinfobean().isNight()) {
			tv_logout.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_buttom_red_night));
			iv_right_feedback.setImageResource(R.mipmap.to_right_night);
		}
		// The switch starts in the saved night state; this is set before initListener attaches the
		// slide listener.
		switch_model.setState(application.getUserinfobean().isNight());
	}
	
	private void initListener() {
		ll_text_size.setOnClickListener(this);
		switch_model.setSlideListener(this);
		ll_clear_cache.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_version_updating.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
	}
	
	private void initData() {
		try {
			// Any exception is printed, and on an exception or a null result the label keeps its
			// previous text.
			String str = DataCleanManager.getTotalCacheSize(this);
			if (str != null) {
				tv_cache_size.setText(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void dataInit() {
		setTitle("更多设置", R.mipmap.to_left, null);
		titleBar.setOnNormalTitleClickListener(this);
		
		// Stored sizes map to labels: 1 is small, 2 to 4 are medium and 5 is large. Any other
		// value matches no case and leaves the layout's default label.
		switch (application.getUserinfobean().getSize()) {
		case 1:
			tv_text_size.setText("小");
			break;
			
		case 2:
		case 3:
		case 4:
			tv_text_size.setText("中");
			break;
			
		case 5:
			tv_text_size.setText("大");
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here, rather than in dataInit, keeps the cache size and logout button current
		// each time the screen comes to the front.
		initData();
		if (application.getUserinfobean().isLogin()) {
			tv_logout.setVisibility(View.VISIBLE);
		} else {
			tv_logout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_text_size:
			// Text size has its own popup. Clearing cache and logging out share the confirm
			// helper, keyed by the view id that confirmClick receives.
			showConfirmPop();
			break;
			
		case R.id.ll_clear_cache:
			confirmPopUtils.showConfirmPop("将会清除所有缓存、离线内容以及图片，是否清除？", R.id.ll_clear_cache, application.getUserinfobean().isNight());
			break;
			
		case R.id.ll_feedback:
			Intent intent = new Intent(this,OpinionActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ll_version_updating:
			// No request is made; this entry only shows a fixed "already the latest version"
			// toast.
			ToastUtil.makeShortText(this, "已是最新版本");
			break;
			
		case R.id.tv_logout:
			confirmPopUtils.showConfirmPop("是否退出登录？", R.id.tv_logout, application.getUserinfobean().isNight());
			break;
		}
	}

	private void requestLogout() {
		// Login is checked again even though the button is hidden when logged out. If not logged
		// in, a toast is shown and nothing is sent.
		if (application.getUserinfobean().isLogin()) {
			map = new HashMap<String, String>();
			map.put("DeviceId", application.getUserinfobean().getDeviceId());
			map.put("userId", application.getUserinfobean().getUserId());
			map.put("assoc_token", application.getUserinfobean().getAssoc_token());
			HttpMethodUtil.logout(this, map);
		} else {
			ToastUtil.makeShortText(this, "你还未登录");
		}
	}
	
	@Override
	public void backSuccessHttp(String data, int method) {
		super.backSuccessHttp(data, method);
		switch (method) {
		case HttpStaticApi.HTTP_LOGOUT:
			DataBean bean = GsonUtil.GsonToBean(data, DataBean.class);
			// ACCOUNT_LOGOFF is treated like success, so local login state is cleared either way:
			// the flag is turned off, stored info is cleared, the persisted login is set false and
			// the user id is blanked, then the screen closes. Any other state shows the server's
			// message and keeps the session.
			if(bean.state==HttpStaticApi.REQUESTSUCCESS||bean.state==HttpStaticApi.ACCOUNT_LOGOFF){
				application.getUserinfobean().setLogin(false);			
				application.getUserinfobean().clearUserInfo(this);
				SharedPreferenceUtil.saveisLogin(this, false);
				application.getUserinfobean().setUserId("");
			finish();
			}else{
			ToastUtil.makeShortText(this, bean.message);
			}
			break;
		}
	}

	@Override
	public void backFailureHttp(String data, int method) {
		super.backFailureHttp(data, method);
		// Offline, the no-network toast is shown for any method; with a connection, only
		// HTTP_LOGOUT gets the logout-failed toast.
		if (StringUtil.isNetworkConnected(this)) {
			switch (method) {
			case HttpStaticApi.HTTP_LOGOUT:
				ToastUtil.makeShortText(this, "退出登录失败");
				break;
			}
		} else {
			setToasts("网络未连接");
		}
	}
	
	@Override
	public void onNormalTitleClick(View view, int menuEvent) {
		switch (menuEvent) {
		// Only event 513 is handled, and it just closes the screen; the title is set with no
		// right-side text here.
		case 513:
			finish();
			break;		
		}
	}
	
	@Override
	public void open() {
		// This screen applies its theme only while building its content, so after changing the
		// flag it starts EmptyActivity and finishes instead of restyling in place; close does the
		// same for day mode.
		application.getUserinfobean().setNight(true);
		startActivity(new Intent(this, EmptyActivity.class));
		finish();
	}

	@Override
	public void close() {
		application.getUserinfobean().setNight(false);
		startActivity(new Intent(this, EmptyActivity.class));
		finish();
	}
	
	/**
	 * These are the three popup options. They are reassigned each time the popup is built, and
	 * check and clearState read them.
	 */
	private TextView tv_num_1, tv_num_2, tv_num_3;
	/**
	 * Holds the size pending in the open popup: 1, 3 or 5 after a tap, or the stored size until
	 * one is tapped.
	 */
	private int selected_size;
	public void showConfirmPop(){
        LayoutInflater lay_inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 获取自定义布局文件的视图
        View pop_view = lay_inf.inflate(R.layout.pop_confirm_check, null);
        // 创建PopupWindow实例,宽高为屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();     
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height come from the display metrics, so the popup covers the screen, and true
        // makes it focusable so taps go to it. The translucent dark background dims what lies
        // behind the dialog.
        final PopupWindow popwindow = new PopupWindow(pop_view, dm.widthPixels, dm.heightPixels,true);
        popwindow.setBackgroundDrawable(new ColorDrawable(0x77000000));  
        popwindow.setAnimationStyle(R.style.AnimationFade);   //动画控制
        
        View ll_bg = pop_view.findViewById(R.id.ll_bg);
        if(application.getUserinfobean().isNight()){
        	ll_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_white_night));
        }
        
        tv_num_1 = (TextView)pop_view.findViewById(R.id.tv_num_1);
        tv_num_2 = (TextView)pop_view.findViewById(R.id.tv_num_2);
        tv_num_3 = (TextView)pop_view.findViewById(R.id.tv_num_3);
        TextView tv_submit = (TextView)pop_view.findViewById(R.id.tv_submit);
        TextView tv_cancel = (TextView)pop_view.findViewById(R.id.tv_cancel);
        
        // 未重新选择时提交保持当前字号
        selected_size = application.getUserinfobean().getSize();
        // The highlight follows the same mapping as the label: stored 1 highlights option 1, 2 to
        // 4 highlight option 2 and 5 highlights option 3. Other values highlight none.
        switch (application.getUserinfobean().getSize()) {
		case 1:
			check(1);
			break;
			
		case 2:
		case 3:
		case 4:
			check(2); // 初始化是中
			break;
			
		case 5:
			check(3);
			break;
		}
        
        tv_num_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(1);
				selected_size = 1;
			}
		});
        
        tv_num_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(2);
				// The middle option stores 3, the value inside the 2 to 4 range that reads as
				// medium.
				selected_size = 3;
			}
		});
        
        tv_num_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check(3);
				selected_size = 5;
			}
		});
        
        tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting without a tap keeps the stored value, except that 2 or 4 are
				// rewritten to 3; for example, stored 4 is saved as 3 with the medium label. A
				// value outside 1 to 5 is saved back unchanged and leaves the label as it was.
				switch (selected_size) {
				case 1:
					tv_text_size.setText("小");
					break;
					
				case 2:
				case 3:
				case 4:
					selected_size = 3;
					tv_text_size.setText("中");
					break;
					
				case 5:
					tv_text_size.setText("大");
					break;
				}
				application.getUserinfobean().setSize(selected_size);
				Log.e("TAG", "Set _______________"+application.getUserinfobean().getSize());
				popwindow.dismiss();
			}
		});
        
        tv_cancel.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup; selected_size is dropped and the stored size is
				// unchanged.
				popwindow.dismiss();
			}
		});
        
        // Gravity 0 at offset 0,0 places the full-screen popup at the top-left corner.
        popwindow.showAtLocation(pop_view, 0, 0, 0);

	}
	
	private void check(int i) {
		// clearState resets all three options first, so only the chosen one stays highlighted. The
		// argument 1 to 3 is the option index, not the stored size.
		clearState();
		switch(i){
		case 1 :
			if(application.getUserinfobean().isNight()){
				// The first option uses a top-rounded drawable, while the other two use plain
				// background colors.
				tv_num_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_blue_top_night));
				tv_num_1.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_night));
			}else{
				tv_num_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_blue_top_day));
				tv_num_1.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_day));
			}
			break;
			
		case 2 :
			if(application.getUserinfobean().isNight()){
				tv_num_2.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.theme_titlebg_night));
				tv_num_2.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_night));
			}else{
				tv_num_2.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.theme_titlebg_day));
				tv_num_2.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_day));
			}
			break;
			
		case 3 :
			if(application.getUserinfobean().isNight()){
				tv_num_3.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.theme_titlebg_night));
				tv_num_3.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_night));
			}else{
				tv_num_3.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.theme_titlebg_day));
				tv_num_3.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_day));
			}
			break;
		}
		
	}
	
	private void clearState() {
		// Night mode keeps white text on every option. Day mode turns them all gray, so in day
		// mode the highlight also shows through the white text that check sets.
		if(application.getUserinfobean().isNight()){		
			tv_num_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_white_top_night));
			tv_num_2.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.bg_white_night));
			tv_num_3.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.bg_white_night));
			tv_num_1.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_night));
			tv_num_2.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_night));
			tv_num_3.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_white_night));
			}else{
			tv_num_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_white_top_day));
			tv_num_2.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.bg_white_day));
			tv_num_3.setBackgroundColor(getResources().getColor(com.obbero.nanzhangchina.R.color.bg_white_day));
			tv_num_1.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_gray_day));
			tv_num_2.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_gray_day));
			tv_num_3.setTextColor(getResources().getColor(com.obbero.nanzhangchina.R.color.text_gray_day));
			}
	}
	
	@Override
	public void confirmClick(boolean agree, int tag) {
		switch (tag) {
		case R.id.ll_clear_cache:
			// A declined prompt does nothing; the tag is the view id that was passed to
			// showConfirmPop.
			if (agree) {
				clearCache();
			}
			break;
			
		case R.id.tv_logout:
			if (agree) {
				requestLogout();
			}
			break;
		}
	}

	private void clearCache() {
		// The wait dialog stays up for a fixed one-second delay before the clean-up runs.
		showWaitDialog();
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				// 只执行一次，结束计时线程
				timer.cancel();
				// The clean-up and toast run on the UI thread. The dialog is dismissed first, then
				// the cache and files are deleted, and onResume redraws the cache size.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWaitDialog();
						DataCleanManager.clearAllCache(SetActivity.this);
						FilesUtils.deleteDir();
						ToastUtil.makeShortText(SetActivity.this, "清除缓存结束");
						onResume();
					}
				});
			}
		};
		timer.schedule(task, 1000);
	}
	
}
