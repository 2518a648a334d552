/*
 * Holds static state shared across the app for the home page: the user's channel list, the
 * selected column id, and a flag that the columns changed. The fields are public, so they can be
 * read directly as well as through the accessors.
 */
package com.obbero.nanzhangchina.news.data;

import com.obbero.nanzhangchina.bean.HomepageBean;

import java.util.ArrayList;

public class HomePageData {
    public static boolean isColumnsChanged = false;

    public static ArrayList<HomepageBean.Column> getUserChannelList() {
        return userChannelList;
    }

    public static void setUserChannelList(ArrayList<HomepageBean.Column> userChannelList) {
        HomePageData.userChannelList = userChannelList;
    }

    public static ArrayList<HomepageBean.Column> userChannelList;


    public static String getColumnSelectId() {
        return columnSelectId;
    }

    public static void setColumnSelectId(String columnSelectId) {
        HomePageData.columnSelectId = columnSelectId;
    }

    public static String columnSelectId;
}
