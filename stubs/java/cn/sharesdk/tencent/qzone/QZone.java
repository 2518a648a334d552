// Stand-in for ShareSDK's QZone platform: its name and share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
		public void setTitle(String title) { params.put("title", title); }
		public void setTitleUrl(String titleUrl) { params.put("titleUrl", titleUrl); }
		public void setImageUrl(String imageUrl) { params.put("imageUrl", imageUrl); }
		public void setText(String text) { params.put("text", text); }
	}
}
