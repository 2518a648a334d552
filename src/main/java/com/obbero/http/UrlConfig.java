/*
 * Defines the endpoint strings. Most are built as URL_IP + "index.php?r=" + a route shaped
 * default/<group>/<action>, with group login, new or user, so changing URL_IP moves all of those
 * together. URL_UPLOAD, APP_IP and PM_ONLY_AQI are full literals that do not follow URL_IP. Every
 * field is a static final String set from a constant expression, so Java inlines the values into
 * the classes that use them, and those classes must be recompiled after an edit here.
 */
package com.obbero.http;

/**
 * 接口统一管理类
 */

public class UrlConfig {
    public static final String URL_IP ="http://api.example/";
    /**
     * The route is carried in the query parameter r rather than in the path.
     */
    public static final String IDENTIFICATION = URL_IP +"index.php?r=default/login/identification";//获取是否登录
    /**
     *获取首页
     */
    public static final String NEWINDEX = URL_IP +"index.php?r=default/new/newindex";
    /**
     *栏目
     */
    public static final String COLUMN=URL_IP +"index.php?r=default/login/column";
    /**
     *文章评论
     */
    public static final String NEWINFO=URL_IP +"index.php?r=default/new/newinfo";
    /**
     *是否收藏,是否赞
     */
    public static final String READ = URL_IP +"index.php?r=default/new/read";
    /**
     *输入评论
     */
    public static final String COMMENT = URL_IP +"index.php?r=default/new/comment";
    /**
     *发布
     */
    public static final String RELEASE = URL_IP +"index.php?r=default/new/release";
    /**
     *收藏文章
     */
    public static final String NEW_COLLECT = URL_IP +"index.php?r=default/new/collect";
    //上传图片
    public static final String URL_UPLOAD = "http://api.example/upload/";
    /**
     *搜索
     */
    public static final String SEARCH = URL_IP +"index.php?r=default/new/search";
    /**
     *第三方登录
     */
    public static final String WAYSLOGIN = URL_IP +"index.php?r=default/login/wayslogin";
    /**
     *手机注册
     */
    public static final String REGISTER = URL_IP +"index.php?r=default/login/register";
    /**
     *验证码
     */
    public static final String SENDCODE = URL_IP +"index.php?r=default/login/sendCode";
    /**
     *修改手机号码
     */
    public static final String FORGETPHONE=URL_IP +"index.php?r=default/user/forgetphone";
    /**
     *完善信息
     */
    public static final String COMPLETE = URL_IP +"index.php?r=default/user/complete";


    /**
     *我的主题
     */
    public static final String PROBLEM = URL_IP +"index.php?r=default/user/problem";


    /**
     *点赞
     */
    public static final String PRODETAILS = URL_IP +"index.php?r=default/user/prodetails";


    /**
     *收藏
     */
    public static final String QUESTION = URL_IP +"index.php?r=default/user/question";


    /**
     *意见反馈
     */
    public static final String OPINION = URL_IP +"index.php?r=default/user/opinion";

    /**
     *未解决的
     */
    public static final String GOPROBLEM = URL_IP +"index.php?r=default/user/goproblem";


    /**
     * 解决的
     */
    public static final String SOLVE = URL_IP +"index.php?r=default/user/solve";

    /**
     * 忘记密码
     */
    public static final String FORGETPASSWORD = URL_IP +"index.php?r=default/user/forgetpassword";


    /**
     * 领实惠
     */
    public static final String SERVE = URL_IP +"index.php?r=default/new/serve";




    /**
     * A standalone literal with its own host and port, not built from URL_IP.
     */
    public static final String APP_IP = "http://203.0.113.10:8080/oa/";


    // pm25 API 接口返回城市数据
    public static final String PM_ONLY_AQI = "http://www.pm25.in/api/querys/only_aqi.json";
    /**
     * 登录功能
     */
    public static final String LOGIN = URL_IP +"index.php?r=default/login/login";
    /**
     * 收藏列表
     */
    public static final String COLLECT = URL_IP +"index.php?r=default/user/collect";
   /**
    *评论列表
    */
   public static final String COMMENTLIST = URL_IP +"index.php?r=default/user/commentlist";
    /**
     *注销
     */
    public static final String LOGOUT = URL_IP +"index.php?r=default/user/logout";

    /**
     * 新消息
     */
    public static final String NEW_UNREAD = URL_IP +"index.php?r=default/user/newunread"; //获取新消息条数


    /**
     * 为你推荐消息列表
     */
   public static final String NEW_MESSAGE = URL_IP +"index.php?r=default/new/newmessage";

}
