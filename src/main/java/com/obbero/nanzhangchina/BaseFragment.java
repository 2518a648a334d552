/*
 * Base class for fragments. onCreateView asks the subclass to pick a layout and optional title bar
 * through setContentAndTitleId, inflates the layout, looks up the title bar, then calls
 * afterViewCreated. The inflated root is kept so findViewById works as it does in an activity, and
 * setTitle reuses UnityActivity's title logic. As an HTTP callback it does nothing on success and
 * closes the wait dialog on failure.
 */
package com.obbero.nanzhangchina;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbero.http.AnsynHttpRequest;
import com.wuwang.widget.title.Titlebar;

import java.util.Map;

/**
 * Fragment 基类：onCreateView 中先 setContentAndTitleId() 选布局，加载布局后调用 afterViewCreated
 */
public abstract class BaseFragment extends Fragment implements AnsynHttpRequest.ObserverCallBack {

	/**
	 * Set in onAttach, so it is null until the fragment is attached.
	 */
	public MyApplication application;
	protected Map<String, String> map;
	protected Titlebar titleBar;
	private View rootView;
	private int layoutId;
	private int titleViewId;
	private ProgressDialog waitDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		application = MyApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before inflate: it sets layoutId, which stays 0 unless the subclass calls
		// setContentAndTitleId(int, int).
		setContentAndTitleId();
		rootView = inflater.inflate(layoutId, container, false);
		// Stays null when there is no positive title id, and setTitle then does nothing.
		titleBar = titleViewId > 0 ? (Titlebar) rootView.findViewById(titleViewId) : null;
		afterViewCreated(inflater, container, savedInstanceState);
		return rootView;
	}

	/** 选布局：调用 setContentAndTitleId(int, int) */
	protected abstract void setContentAndTitleId();

	/** titleViewId 不大于 0 时没有标题栏 */
	protected void setContentAndTitleId(int layoutId, int titleViewId) {
		this.layoutId = layoutId;
		this.titleViewId = titleViewId;
	}

	/** 布局加载完成后初始化控件 */
	public void afterViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	}

	/**
	 * Only usable after onCreateView, because rootView is null until then.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/** 参数同 UnityActivity.setTitle */
	protected void setTitle(String title, Object left, Object right) {
		UnityActivity.showTitle(titleBar, title, left, right);
	}

	/**
	 * The dialog is built once with the first context passed and then reused; touching outside it
	 * does not close it.
	 */
	protected void showWaitDialog(Context context) {
		if (waitDialog == null) {
			waitDialog = new ProgressDialog(context);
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

	@Override
	public void backSuccessHttp(String data, int method) {
	}

	@Override
	public void backFailureHttp(String data, int method) {
		dismissWaitDialog();
	}
}
