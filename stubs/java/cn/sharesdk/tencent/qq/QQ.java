// Stand-in for ShareSDK's QQ platform: its name (the app shares to it with QZone.ShareParams).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {
	public static final String NAME = "QQ";

	public static class ShareParams extends Platform.ShareParams {
	}
}
