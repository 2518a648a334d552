/*
 * Base activity. onCreate gets the application, creates the status bar tint helper, then calls
 * setContentAndTitleId followed by dataInit, so subclasses have their views before loading data.
 * It also provides title bar setup shared with BaseFragment, helpers for starting activities, a
 * reusable wait dialog and a forced re-login. As an HTTP callback it closes the dialog on failure.
 */
package com.obbero.nanzhangchina;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.obbero.http.AnsynHttpRequest;
import com.obbero.nanzhangchina.login.LoginActivity;
import com.obbero.utils.SharedPreferenceUtil;
import com.obbero.utils.ToastUtil;
import com.wuwang.widget.title.Titlebar;

import java.util.Map;

/**
 * 所有界面的基类：onCreate 中先 setContentAndTitleId() 设置布局，再 dataInit() 加载数据
 */
public abstract class UnityActivity extends FragmentActivity implements AnsynHttpRequest.ObserverCallBack {

	public MyApplication application;
	protected Map<String, String> map;
	protected TintManager tintManager;
	protected Titlebar titleBar;
	protected NotificationManager notificationManager;
	private ProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// application and tintManager are set before the subclass hooks run, so both hooks can use
		// them.
		application = MyApplication.getInstance();
		tintManager = new TintManager();
		setContentAndTitleId();
		dataInit();
	}

	/** 设置布局（调用 setContentAndTitleId(int, int)）并初始化控件 */
	protected abstract void setContentAndTitleId();

	/** 布局设置好后加载数据 */
	protected abstract void dataInit();

	/** titleViewId 不大于 0 时没有标题栏 */
	protected void setContentAndTitleId(int layoutId, int titleViewId) {
		setContentView(layoutId);
		// Without a positive title id, titleBar stays null and setTitle does nothing.
		if (titleViewId > 0) {
			titleBar = (Titlebar) findViewById(titleViewId);
		}
	}

	/**
	 * @param left  左边图标的资源 id，null 不显示
	 * @param right 右边文字（String），或图标资源 id（Integer，不大于 0 不显示），null 不显示
	 */
	protected void setTitle(String title, Object left, Object right) {
		showTitle(titleBar, title, left, right);
	}

	/**
	 * Static and package-private so BaseFragment can call it with its own title bar.
	 */
	static void showTitle(Titlebar bar, String title, Object left, Object right) {
		if (bar == null) {
			return;
		}
		bar.setTitleText(title);
		// Any left value that is not an Integer, including null, sets image 0.
		bar.setLeftImage(left instanceof Integer ? (Integer) left : 0);
		if (right instanceof Integer) {
			bar.setRightImage((Integer) right);
		} else {
			// right must be a String, an Integer or null; null passes through as null text, and
			// any other type fails the cast.
			bar.setRightText((String) right);
		}
	}

	/**
	 * The return type is inferred from the assignment, so callers need no cast.
	 */
	protected <T extends View> T getcomponentView(int id) {
		return findViewById(id);
	}

	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * @param number 传给目标界面的 "number"（1 为绑定手机号）
	 * @param finish 为 1 时关闭当前界面
	 */
	protected void openStartActivitys(Class<?> cls, int number, int finish) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("number", number);
		startActivity(intent);
		// The target is started first; only a finish value of 1 closes this activity.
		if (finish == 1) {
			finish();
		}
	}

	/**
	 * One dialog per activity, built on first use and reused; calling this while it is already
	 * showing does nothing.
	 */
	protected void showWaitDialog() {
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage("请稍候...");
			waitDialog.setCanceledOnTouchOutside(false);
		}
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	protected void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	protected void setToasts(String msg) {
		ToastUtil.makeShortText(this, msg);
	}

	/** 登录失效（state == -1）：清除用户信息，重新登录 */
	protected void showLogOff(Context context) {
		// Clears the stored user info and the login flag, then opens the login screen with
		// isReLogin set; the current screen is not finished.
		application.getUserinfobean().clearUserInfo(context);
		SharedPreferenceUtil.saveisLogin(context, false);
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("isReLogin", true);
		context.startActivity(intent);
	}

	protected void setSystemBarTintColor(int color) {
		tintManager.setTintColor(color);
	}

	@Override
	public void backSuccessHttp(String data, int method) {
	}

	@Override
	public void backFailureHttp(String data, int method) {
		dismissWaitDialog();
	}

	/** 状态栏着色 */
	public class TintManager {
		public void setTintColor(int color) {
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect,
			// and both calls need API 21 or later.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(color);
		}
	}
}
