/*
 * Groups the data classes for homepage content: an envelope with DeviceId, message, state and a
 * Homepage list that holds carousel, news and column collections. News and Carousel share the same
 * fields, except that News keeps a list of image strings while Carousel keeps a single image
 * string. Search with SearchBean, and CommentBean with Comment, are further response shapes built
 * on the same message and state pattern. Every nested class is a non-static inner class, so
 * building one by hand needs an enclosing HomepageBean instance.
 */
package com.obbero.nanzhangchina.bean;

import java.util.List;

public class HomepageBean {
    public String DeviceId;
    public String message;
    public int state;
    public class Homepage {
        public List<Carousel> carousel;// 轮播图集合
        public List<News> news;// 新闻集合
        public List<Column> column;// 栏目集合
    }
    public class News {
        public String newId;
        public String title;
        public String newtime;
        public String source;
        public String baowse;// 浏览量
        public String collect;// 收藏量
        public String number;// 回复量
        public String type;// 新闻类型 1正常2纯图3视频
        public String video;// 视频地址，当type=3是有效
        public List<String> img;//图片集合
    }

    public class Carousel{
        public String newId;
        public String title;
        public String newtime;
        public String source;
        public String baowse;// 浏览量
        public String collect;// 收藏量
        public String number;// 回复量
        public String type;// 新闻类型 1正常2纯图3视频
        public String video;// 视频地址，当type=3是有效
        public String img;// 封面效果图
    }
    public class Column {
        public String columnId;// 栏目id
        public String name;// 栏目名称
        public boolean isSort=false;//是否从新排序
    }

    public Homepage list;

    public class Search{
        public List<News> news;
    }
    public class SearchBean{
        public String message;
        public int state;
        public Search list;
    }

    public class CommentBean{
        public String message;
        public int state;
        /**
         * Comment count arrives as a string, separate from the size of list.
         */
        public String commentNum;//资讯评论数
        public List<Comment> list;
    }
    public class Comment{
        public String commentId;
        public String name;
        public String time;
        public String content;
        public String image;//头像
        public String newId;
        public String userId;
        public String states;
    }
}
