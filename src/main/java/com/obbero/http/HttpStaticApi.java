/*
 * Holds int constants in two kinds. The status values are 10000, 40001 and -1, plus a separate 1/0
 * pair. The per-request tags are each handed to requestGetOrPost by the matching HttpMethodUtil
 * method. The tag values come in three ranges: 100010–100666, 30001–30099, and 200001. Their
 * numeric order does not follow the order in which the constants are declared.
 */
package com.obbero.http;

/**
 * Only static final fields, so no instance is needed.
 */
public class HttpStaticApi {
    /**
     * 网络请求成功
     */
    public static final int SUCCESS_HTTP  = 10000;

    /**
     * 网络请求失败
     */
    public static final int FAILURE_HTTP  = 40001;
    /**
     * 账号在其他地方登录
     */
    public static final int ACCOUNT_LOGOFF    = -1;

    /**
     * A second success/failure pair, 1 and 0, separate from SUCCESS_HTTP 10000 and FAILURE_HTTP
     * 40001. Don't compare a value against the wrong pair.
     */
    public static final int REQUESTSUCCESS = 1;
    public static final int REQUESTFAILURE = 0;

    /**
     * 获取是否登录
     */
    public static final int HTTP_IDENTIFICATION  = 100010;
    /**
     * 获取首页
     */
    public static final int HTTP_NEWINDEX = 100011;
    /**
     * 栏目
     */
    public static final int HTTP_COLUMN = 100315;
    /**
     * 文章评论
     */
    public static final int HTTP_NEWINFO = 100016;
    /**
     * 是否收藏,是否赞
     */
    public static final int HTTP_READ = 100316;
    /**
     * 输入评论
     */
    public static final int HTTP_COMMENT = 100013;
    /**
     * 发布
     */
    public static final int HTTP_RELEASE = 100014;
    /**
     * 第三方登录
     */
    public static final int HTTP_WAYSLOGIN = 100666;
    /**
     * 收藏文章
     */
    public static final int HTTP_NEW_COLLECT = 30012;
    /**
     * 搜索文章
     */
    public static final int HTTP_SEARCH = 30015;
    /**
     * 手机号注册
     */
    public static final int HTTP_REGISTER = 30002;
    /**
     * 验证码
     */
    public static final int HTTP_SEND_CODE = 30003;
    /**
     *更改手机号
     */
    public static final int HTTP_FORGETPHONE = 30004;
    /**
     *完善信息
     */
    public static final int HTTP_COMPLETE = 30005;
    /**
     *问题
     */
    public static final int HTTP_PROBLEM = 30007;
    /**
     *收藏
     */
    public static final int HTTP_QUESTION = 30008;
    /**
     *点赞
     */
    public static final int HTTP_PRODETAILS = 30009;
    /**
     *意见反馈
     */
    public static final int HTTP_OPINION = 30012;
    /**
     *未解决的
     */
    public static final int HTTP_GOPROBLEM = 30017;
    /**
     *解决的
     */
    public static final int HTTP_SOLVE = 30010;
    /**
     *忘记密码
     */
    public static final int HTTP_FORGETPASSWORD = 30019;
    /**
     *领实惠
     */
    public static final int HTTP_SERVE = 200001;

    /**
     * 登陆网络请求
     */
    public static final int HTTP_LOGIN  = 30001;
    /**
     * 获取收藏列表
     */
    public static final int HTTP_COLLECT  = 30006;
    /**
     * 评论列表
     */
    public static final int HTTP_COMMENT_LIST  = 30011;
    /**
     *注销
     */
    public static final int HTTP_LOGOUT  = 30013;
    /**
     * 新消息条
     */
    public static final int HTTP_NEW_UNREAD = 30018;
    /**
     * 消息列表
     */
    public static final int HTTP_NEW_MESSAGE = 30099;


}
