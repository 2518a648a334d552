/*
 * Application subclass reachable as a static singleton, so activities and fragments can get the
 * user info and one shared Volley request queue. The queue is created and started on first use.
 * The user info object is created once and refreshed from storage on every access.
 */
package com.obbero.nanzhangchina;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.obbero.nanzhangchina.bean.UserInfoBean;

import java.io.File;

/**
 * 应用入口：持有用户信息和网络请求队列
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private RequestQueue requestQueue;
	private UserInfoBean userinfobean;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Volley 请求队列，第一次使用时创建（HttpURLConnection 栈）。
	 * 缓存单独放在 cache/volley：Volley 会删掉缓存目录里它读不懂的文件
	 */
	public static RequestQueue getRequestQueue() {
		if (instance.requestQueue == null) {
			instance.requestQueue = new RequestQueue(new DiskBasedCache(new File(instance.getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			instance.requestQueue.start();
		}
		return instance.requestQueue;
	}

	/**
	 * 用户信息。clearUserInfo 只清空存储不改缓存，所以每次取用前都重新读取存储，
	 * 退出登录后拿到的就是清空后的值。
	 */
	public UserInfoBean getUserinfobean() {
		if (userinfobean == null) {
			userinfobean = new UserInfoBean(this);
		}
		userinfobean.getAccess();
		return userinfobean;
	}
}
