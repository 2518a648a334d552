// Stand-in for ShareSDK's Wechat platform: its name and share parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
		public void setTitle(String title) { params.put("title", title); }
		public void setText(String text) { params.put("text", text); }
		public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
		public void setUrl(String url) { params.put("url", url); }
		public void setShareType(int shareType) { params.put("shareType", shareType); }
	}
}
