/*
 * Holds static values for sharing: a title, content text, a picture URL and a page URL. Callers
 * fill them before the share step, as SearchActivity does before it opens a details screen. They
 * stay until they are overwritten.
 */
package com.obbero.nanzhangchina.news.data;

public class ShareInfo {
    public static String getPic_url() {
        return pic_url;
    }

    public static void setPic_url(String pic_url) {
        ShareInfo.pic_url = pic_url;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String url) {
        ShareInfo.url = url;
    }

    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        ShareInfo.title = title;
    }

    public static String getContent() {
        return content;
    }

    public static void setContent(String content) {
        ShareInfo.content = content;
    }

    public static String pic_url;
    public static String url;
    public static String title;
    public static String content;
}
