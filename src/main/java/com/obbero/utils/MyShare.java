/*
 * Shows a share dialog anchored to the bottom of the screen. Each of its rows dismisses it and
 * passes ShareInfo's static url, picture, title or content to the matching Mytools share call with
 * a Mytools.ShareHandler. showShareDialog creates the dialog and inflates the layout into its
 * window; initView then looks up the rows, and initListener attaches their click handlers. The
 * dialog and views live in static fields, so each call replaces those from the previous one.
 */
package com.obbero.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.nanzhangchina.R;
import com.obbero.nanzhangchina.news.data.ShareInfo;

public class MyShare {
	static AlertDialog dialog;
	static View shareView;
	private static RelativeLayout RL_weixinfriend_Share;
	private static RelativeLayout RL_weixin_Share;
	private static RelativeLayout RL_qqfriend_Share;
	private static RelativeLayout RL_qqspace_Share;
	private static RelativeLayout RL_sina_Share;
	private static TextView tv_know,tv_cancel,tv_check;

	public static void showShareDialog(final Context context) {
		dialog = new AlertDialog.Builder(context).create();
		final Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
		DisplayMetrics dm = new DisplayMetrics();
		Display display = m.getDefaultDisplay();
		display.getMetrics(dm);
		wl.x = 0;
		// A y offset equal to the screen height, for example 1920 on a 1920-pixel-tall display,
		// pushes the dialog as low as the window allows.
		wl.y = dm.heightPixels;// 设置底部显示
		dialog.onWindowAttributesChanged(wl);
		// The content view is set after show because the AlertDialog fills its window while it is
		// being shown, which would replace a view set earlier.
		dialog.show();
		// Inflated with a null parent, so inflation does not apply the layout parameters of the
		// layout's root.
		shareView = LayoutInflater.from(context).inflate(R.layout.dialog_my_share, null);
		window.setContentView(shareView);

		// initView needs shareView, and initListener needs the fields initView sets, so these must
		// run in this order after inflation.
		initView();
		initListener(context);
	}
	private static void initView() {
		RL_weixinfriend_Share = (RelativeLayout) shareView.findViewById(R.id.RL_weixinfriend_Share);
		RL_weixin_Share = (RelativeLayout) shareView.findViewById(R.id.RL_weixin_Share);
		RL_qqfriend_Share = (RelativeLayout) shareView.findViewById(R.id.RL_qqfriend_Share);
		RL_qqspace_Share = (RelativeLayout) shareView.findViewById(R.id.RL_qqspace_Share);
		RL_sina_Share = (RelativeLayout) shareView.findViewById(R.id.RL_sina_Share);
		tv_cancel = (TextView) shareView.findViewById(R.id.tv_cancel);
	}

	private static void initListener(final Context context) {
		RL_weixinfriend_Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row dismisses the dialog first, then reads ShareInfo at click time, so it
				// shares whatever values are set when the row is tapped.
				dialog.dismiss();
				Mytools.ShareWeixinFriend(context, ShareInfo.getContent(), ShareInfo.getUrl(), "", Mytools.ShareHandler(context));
			}
		});
		RL_weixin_Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Mytools.ShareWEIXIN(context, ShareInfo.getUrl(),ShareInfo.getPic_url(),ShareInfo.getContent(),Mytools.ShareHandler(context));
			}
		});
		RL_qqfriend_Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Mytools.ShareQQFriend(context, ShareInfo.getUrl(), Mytools.ShareHandler(context));
			}
		});
		RL_qqspace_Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Mytools.ShareQQSpace(context, ShareInfo.getUrl(), ShareInfo.getPic_url(), ShareInfo.getTitle(), Mytools.ShareHandler(context),ShareInfo.content);
			}
		});
		RL_sina_Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Mytools.ShareSina(context, ShareInfo.getUrl(), ShareInfo.getPic_url(), ShareInfo.getTitle(), Mytools.ShareHandler(context));
			}
		});

		// This listener comes from ClickUtils, and its onClick also receives tag, groupId and
		// position; the handler ignores them and only dismisses the dialog.
		tv_cancel.setOnClickListener(new ClickUtils.OnClickListener() {
			@Override
			public void onClick(View v, int tag, int groupId, int position) {
					dialog.dismiss();
			}
		});
	}


}
