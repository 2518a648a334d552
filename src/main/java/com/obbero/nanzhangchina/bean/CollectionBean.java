/*
 * Holds a message, state code and list of HomepageBean News items.
 */
package com.obbero.nanzhangchina.bean;

import java.util.List;

public class CollectionBean {
    public String message;
    public int state;
    public List<HomepageBean.News> list;
}
