/*
 * Each static method sends one server call by passing requestGetOrPost the same fixed first
 * argument 1, an endpoint URL from UrlConfig, the caller's params map, the caller's callback, the
 * queue returned by MyApplication.getRequestQueue() at call time, and an int tag from
 * HttpStaticApi. The tag travels into requestGetOrPost alongside the callback. No method keeps
 * state, adds keys or checks params, so the caller must build the whole map. Nothing here makes
 * one call depend on another.
 */
package com.obbero.http;

import com.obbero.nanzhangchina.MyApplication;

import java.util.Map;

/**
 * 类描述： 各接口的请求方法
 */
public class HttpMethodUtil {
    /**
     * 获取是否登录/
     * @param params
     */
    public static void identification(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){
        // Targets URL_IP + "index.php?r=default/login/identification" with tag 100010, and
        // forwards params exactly as given.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.IDENTIFICATION, params,
                observerCallBack, MyApplication.getRequestQueue(), HttpStaticApi.HTTP_IDENTIFICATION);
    }
    /**
     * 获取首页信息
     * @param params
     */
    public static void newindex(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){
        // Route default/new/newindex, tag HTTP_NEWINDEX = 100011.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.NEWINDEX, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_NEWINDEX);
    }
    /**
     * 获取栏目信息
     * @param params
     */
    public static void column(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){
        // Route default/login/column, which sits in the login group, with tag 100315.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.COLUMN, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_COLUMN);
    }
    /**
     * 获取文章评论信息
     * @param params
     */

    public static void newinfo(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){


        // Route default/new/newinfo with tag 100016.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.NEWINFO, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_NEWINFO);
    }
    /**
     * 	文章是否收藏 是否有赞
     * @param params
     */
    public static void read(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){

        // Route default/new/read with tag 100316.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.READ, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_READ);
    }

    /**
     * 	评论
     * @param params
     */
    public static void comment(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){

        // Route default/new/comment with tag 100013; commentlist() below uses a different route
        // and tag.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.COMMENT, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_COMMENT);
    }
    /**
     * 	发布文章
     * @param params
     */
    public static void release(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){

        // Route default/new/release with tag 100014.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.RELEASE, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_RELEASE);
    }
    /**
     * 	收藏文章
     * @param params
     */
    public static void new_collect(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){
        // Route default/new/collect with tag 30012, which is distinct from collect(), which uses
        // default/user/collect and tag 30006.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.NEW_COLLECT, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_NEW_COLLECT);
    }
    /**
     * 	搜索文章
     * @param params
     */
    public static void search(AnsynHttpRequest.ObserverCallBack observerCallBack,Map<String, String> params){

        // Route default/new/search with tag 30015.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.SEARCH, params, observerCallBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_SEARCH);
    }


    /**
     * 第三方登陆接口
     * @param callBack
     * @param params
     */
    public static void wayslogin(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // The parameter is named callBack here and in the methods below, but it fills the same
        // argument slot as observerCallBack above. Route default/login/wayslogin, tag 100666.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.WAYSLOGIN, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_WAYSLOGIN);
    }
    /**
     * 注册接口
     * @param callBack
     * @param params
     */
    public static void register(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/login/register with tag 30002.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.REGISTER, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_REGISTER);
    }
    /**
     * 发送验证码
     * @param callBack
     * @param params
     */
    public static void sendCode(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // The constant names differ in form: the URL is SENDCODE and the tag is HTTP_SEND_CODE
        // (30003). The route default/login/sendCode keeps its capital C.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.SENDCODE, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_SEND_CODE);
    }
    /**
     * 更改手机号
     * @param callBack
     * @param params
     */
    public static void forgetphone(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/forgetphone with tag 30004.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.FORGETPHONE, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_FORGETPHONE);
    }
    /**
     * 完善资料
     * @param callBack
     * @param params
     */
    public static void complete(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/complete with tag 30005.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.COMPLETE, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_COMPLETE);
    }
    /**
     * 我的主题
     * @param callBack
     * @param params
     */
    public static void problem(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/problem with tag 30007.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.PROBLEM, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_PROBLEM);
    }
    /**
     * 文章收藏
     * @param callBack
     * @param params
     */
    public static void question(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/question with tag HTTP_QUESTION = 30008.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.QUESTION, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_QUESTION);
    }
    /**
     * 赞的的文章
     * @param callBack
     * @param params
     */
    public static void prodetails(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/prodetails with tag 30009.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.PRODETAILS, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_PRODETAILS);
    }
    /**
     *问卷调查 意见反馈
     * @param callBack
     * @param params
     */
    public static void opinion(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/opinion with tag HTTP_OPINION = 30012.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.OPINION, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_OPINION);
    }
    /**
     *未解决的主题
     * @param callBack
     * @param params
     */
    public static void goproblem(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/goproblem with tag 30017, while solve() below uses 30010.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.GOPROBLEM, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_GOPROBLEM);
    }
    /**
     *解决的主题
     * @param callBack
     * @param params
     */
    public static void solve(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/solve with tag 30010.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.SOLVE, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_SOLVE);
    }

    /**
     *忘记密码
     * @param callBack
     * @param params
     */
    public static void forgetpassword(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/forgetpassword, in the user group rather than the login group, with
        // tag 30019.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.FORGETPASSWORD , params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_FORGETPASSWORD);
    }


    /**
     *领实惠
     * @param callBack
     * @param params
     */
    public static void serve(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/new/serve with tag 200001, the only tag in the 200000 range.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.SERVE , params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_SERVE);
    }

    /**
     * 登录功能
     * @param callBack
     * @param params
     */
    public static void login(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/login/login with tag 30001.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.LOGIN, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_LOGIN);
    }
    /**
     * 收藏列表
     * @param callBack
     * @param params
     */
    public static void collect(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/collect with tag 30006.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.COLLECT, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_COLLECT);
    }
    /**
     * 评论列表
     * @param callBack
     * @param params
     */
    public static void commentlist(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/commentlist, tagged HTTP_COMMENT_LIST (30011).
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.COMMENTLIST, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_COMMENT_LIST);
    }
    /**
     * 注销
     * @param callBack
     * @param params
     */
    public static void logout(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/logout with tag 30013, in the user group, while login() uses the
        // login group.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.LOGOUT, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_LOGOUT);
    }
    /**
     * 获取新消息条数(消息列表的数字；个人中心新消息的数字)
     * @param callBack
     * @param params
     */
    public static void new_unread(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/user/newunread with tag 30018.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.NEW_UNREAD, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_NEW_UNREAD);
    }

    /**
     * 为你推荐的消息
     * @param callBack
     * @param params
     */
    public static void new_message(AnsynHttpRequest.ObserverCallBack callBack,Map<String,String> params)
    {
        // Route default/new/newmessage with tag 30099, in the new group, while new_unread() uses
        // the user group.
        AnsynHttpRequest.requestGetOrPost(1, UrlConfig.NEW_MESSAGE, params, callBack,
                MyApplication.getRequestQueue(), HttpStaticApi.HTTP_NEW_MESSAGE);
    }

}
