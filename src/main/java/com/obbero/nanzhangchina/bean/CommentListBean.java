/*
 * Holds a comment list response: message and state, plus a list of CommentBean entries, each
 * describing one comment and its author.
 */
package com.obbero.nanzhangchina.bean;

import java.util.List;

public class CommentListBean {

    public String message;
    public int state;
    public List<CommentBean> list;

    public class CommentBean {

        public String commentId;
        public String name;
        public String time;
        public String content;
        public String number;//点赞数量
        public String img;//头像
        public String newId;
        public String collect;
    }
}
