/*
 * Shares content to WeChat friends, WeChat Moments, QQ, QZone or Sina Weibo through ShareSDK and
 * reports the outcome to a Handler. Each Share method initialises the SDK, fills that platform's
 * ShareParams and calls share. share registers a listener that posts a result code from
 * share.MyShare in msg.arg1. ShareHandler builds a main-looper Handler that turns those codes into
 * toasts, so passing it in shows the results to the user.
 */
package com.obbero.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obbero.share.MyShare;

import java.util.HashMap;

/**
 * 分享工具（utils.MyShare 使用），与 share.MyShare 的各平台分享相同，结果码用 share.MyShare 的常量。
 */
public class Mytools {

	// 分享结果提示
	public static Handler ShareHandler(final Context context) {
		// Bound to the main looper, so the toasts run on the UI thread whichever thread posts the
		// result.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case MyShare.SUCESS:
				case MyShare.WEIXINSUCESS:
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
					break;
				case MyShare.ERROR:
					Toast.makeText(context, "抱歉分享出错了！", Toast.LENGTH_SHORT).show();
					break;
				case MyShare.CANCEL:
					Toast.makeText(context, "分享被取消", Toast.LENGTH_SHORT).show();
					break;
				case MyShare.WEIXINERROR:
					Toast.makeText(context, "您尚未安装微信客户端！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	// 微信好友
	public static void ShareWeixinFriend(Context context, String content, String url, String pic, Handler handler) {
		ShareSDK.initSDK(context);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(content);
		sp.setText(content);
		sp.setImageUrl(pic);
		sp.setUrl(url);
		// Both WeChat methods set the same parameters and share type and differ only in the target
		// platform, Wechat or WechatMoments.
		sp.setShareType(4);
		share(ShareSDK.getPlatform(Wechat.NAME), sp, handler, MyShare.WEIXINSUCESS, MyShare.WEIXINERROR);
	}

	// 微信朋友圈
	public static void ShareWEIXIN(Context context, String url, String pic, String content, Handler handler) {
		ShareSDK.initSDK(context);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(content);
		sp.setText(content);
		sp.setUrl(url);
		sp.setImageUrl(pic);
		sp.setShareType(4);
		share(ShareSDK.getPlatform(WechatMoments.NAME), sp, handler, MyShare.WEIXINSUCESS, MyShare.WEIXINERROR);
	}

	// QQ好友
	public static void ShareQQFriend(Context context, String url, Handler handler) {
		ShareSDK.initSDK(context);
		QZone.ShareParams sp = new QZone.ShareParams();
		// QQ friend sharing sends the URL as the title, the title link and the text.
		sp.setTitle(url);
		sp.setTitleUrl(url);
		sp.setText(url);
		share(ShareSDK.getPlatform(QQ.NAME), sp, handler, MyShare.SUCESS, MyShare.ERROR);
	}

	// QQ空间
	public static void ShareQQSpace(Context context, String url, String pic, String title, Handler handler, String content) {
		ShareSDK.initSDK(context);
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setImageUrl(pic);
		sp.setText(content);
		share(ShareSDK.getPlatform(QZone.NAME), sp, handler, MyShare.SUCESS, MyShare.ERROR);
	}

	// 新浪微博
	public static void ShareSina(Context context, String url, String pic, String title, Handler handler) {
		ShareSDK.initSDK(context);
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		sp.setText(title + "  " + url);
		// pic is passed as a local image path here, while the other methods pass it as an image
		// URL.
		sp.setImagePath(pic);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.SSOSetting(true);
		share(weibo, sp, handler, MyShare.SUCESS, MyShare.ERROR);
	}

	// 设置回调并分享，结果码通过 handler 的 arg1 送出
	private static void share(Platform platform, Platform.ShareParams sp, final Handler handler,
			final int success, final int error) {
		// The success and error codes come from the caller, so WeChat shares report WEIXINSUCESS
		// or WEIXINERROR and the rest report SUCESS or ERROR. A cancel always reports CANCEL.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				send(handler, success);
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				send(handler, error);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				send(handler, MyShare.CANCEL);
			}
		});
		platform.share(sp);
	}

	private static void send(Handler handler, int code) {
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message msg = handler.obtainMessage();
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
}
