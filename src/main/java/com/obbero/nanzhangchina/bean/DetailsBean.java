/*
 * Gson target for a question's conversation: a state code, a message and the list of dialogue
 * entries.
 */
package com.obbero.nanzhangchina.bean;

import java.util.List;

/**
 * 问题详情（对话列表）
 */
public class DetailsBean {

    public int state;
    public String message;
    public List<Details> list;

    public class Details {
        public String time;// yyyy-MM-dd HH:mm:ss
        public String content;
        public String type;// "1" 或 "2"，区分对话双方
    }
}
