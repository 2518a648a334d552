// Stand-in for ShareSDK's SinaWeibo platform: its name and share parameters.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
		public void setTitle(String title) { params.put("title", title); }
		public void setText(String text) { params.put("text", text); }
		public void setImagePath(String imagePath) { params.put("imagePath", imagePath); }
	}
}
