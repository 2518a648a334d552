/*
 * Keeps app-wide static state for the news screens: the position, id, comment count and collected
 * flag of a news item, plus the current search keyword. The fields are shared across every caller
 * in the process, and a value stays until something sets it again. It also builds text with the
 * keyword highlighted: getKeyWordsColorfulContent colors only the first occurrence, while
 * getLightContent colors every occurrence.
 */
package com.obbero.nanzhangchina.news.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataCache4News {
    public static int getNewsPosition() {
        return newsPosition;
    }

    public static void setNewsPosition(int newsPosition) {
        DataCache4News.newsPosition = newsPosition;
    }

    private static int newsPosition;

    public static String getNewsId() {
        return newsId;
    }

    public static void setNewsId(String newsId) {
        DataCache4News.newsId = newsId;
    }

    public static String getNewsCommentCount() {
        return newsCommentCount;
    }

    public static void setNewsCommentCount(String newsCommentCount) {
        DataCache4News.newsCommentCount = newsCommentCount;
    }

    private static String newsId, newsCommentCount;

    public static boolean isCollected() {
        return isCollected;
    }

    public static void setIsCollected(boolean isCollected) {
        DataCache4News.isCollected = isCollected;
    }
    private static boolean isCollected;
    /**
     * Holds the search keyword; SearchActivity sets it on search and sets it to null when the
     * screen is left.
     */
    private static String search_content;

    public static String getSearch_content() {
        return search_content;
    }

    public static void setSearch_content(String search_content) {
        DataCache4News.search_content = search_content;
    }

    public static SpannableStringBuilder getKeyWordsColorfulContent(String content, String keyWords, int color_id, Context context) {
        SpannableStringBuilder style=new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(
                context.getResources().getColor(color_id));
        // Only the first match is colored. For content "abcab" and keyword "ab", the span covers 0
        // to 2.
        int temp_position=style.toString().indexOf(keyWords);
        if (temp_position!=-1){
            Log.e("TAG",temp_position+"~"+(temp_position+keyWords.length()));
            style.setSpan(redSpan, temp_position, temp_position+keyWords.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }
    public static SpannableStringBuilder getLightContent(String content,String keyWords,int color_id,Context context) {
        //获取关键字的位置
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        //过滤出所有匹配关键字的位置
        Pattern p = Pattern.compile(Pattern.quote(keyWords));
        Matcher m = p.matcher(content);
        while (m.find()) {
            // A new span is created for each match, because one span object can be attached to
            // only one range. Matches do not overlap: "aaa" with "aa" colors only 0 to 2.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(color_id)), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }
}
