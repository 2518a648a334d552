// Stand-in for ShareSDK's Platform: share() completes with action 9, showUser() with action 8 and a fixed
// per-platform account (its id kept in the preferences file "sharesdk_standin"); callbacks go through the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Random;

public class Platform {
	/** Avatar of every stand-in account: a picture the replacement server serves (data.json "logo"). */
	private static final String USER_ICON = "http://news.example/upload/logo.png";

	private final String name;
	private PlatformActionListener listener;
	private PlatformDb db = new PlatformDb();

	public static class ShareParams {
		protected final HashMap<String, Object> params = new HashMap<String, Object>();
	}

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void removeAccount(boolean removeCookie) {
		db = new PlatformDb();
	}

	public void share(ShareParams params) {
		complete(9);
	}

	public void showUser(String account) {
		SharedPreferences sp = ShareSDK.context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE);
		String id = sp.getString(name, null);
		if (id == null) {
			id = name + (10000000 + new Random().nextInt(90000000));
			sp.edit().putString(name, id).commit();
		}
		db.userId = id;
		db.userName = name + "用户" + id.substring(id.length() - 4);
		db.userIcon = USER_ICON;
		db.userGender = "m";
		complete(8);
	}

	private void complete(final int action) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}
}
