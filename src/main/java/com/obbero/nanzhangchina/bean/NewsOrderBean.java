/*
 * Pairs a channel name with a re-sort flag that starts false.
 */
package com.obbero.nanzhangchina.bean;

/**
 * 存放频道排列对象
 */
public class NewsOrderBean {
    public CharSequence name;
    public boolean isSort=false;
}
