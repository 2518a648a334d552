/*
 * Describes one problem entry: id, title, time, reply state, content and an integer reply count.
 */
package com.obbero.nanzhangchina.bean;

public class ListEntity {
        public String problemId;
        public String title;
        public String time;
        public String states;//是否回复状态：0未回复  1已回复
        public String content;
        public int number;//回复数量
}
