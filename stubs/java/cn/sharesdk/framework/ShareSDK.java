// Stand-in for ShareSDK's ShareSDK: keeps the Context and hands out one Platform per name; no real sign-in or share.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static void initSDK(Context c, String appKey) {
		initSDK(c);
	}

	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
