/*
 * Collects shared constants: integer codes for weather, air quality and re-login, the weather
 * status strings, and the preference key names that UserInfoBean reads and writes.
 */
package com.obbero.nanzhangchina.bean;

public class KeyBean {

    /**
     * Each code has a distinct value, so any of them can be told apart in a single switch or
     * comparison.
     */
    public static  final  int WEATHER=10000001;
    public static  final  int AQI=10000002;
    public static  final  int RELOGIN=10000000;

    public static final String WEATHER_OK="ok";//正常
    public static final String WEATHER_UNKNOW_CITY="unknown city";//所请求的城市未能识别
    public static final String WEATHER_TIMES_BEYOND="no more requests";//当天免费请求次数已用光
    public static final String WEATHER_ANR="anr";//连接服务器异常
    public static final String WEATHER_NO_PERMISSION="permission denied";//权限认证未通过
    public static final String WEATHER_KEY_WRONG="invalid key";//认证序列号错误

    public static final String PM25_APPKEY="YOUR_PM25_APPKEY";

    /**
     * Matches the capitalised DeviceId field in HomepageBean; UserInfoBean stores its device id
     * under the lowercase literal "deviceId" instead.
     */
    public static final String DEVICEID = "DeviceId";
    public static final String USERID = "userId";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String SIGNATURE = "signature";
    public static final String IMAGE = "image";
    public static final String NUMBER = "number";
    public static final String SIZE = "size";
    public static final String ASSOC_TOKEN = "assoc_token";
    public static final String ISLOGIN = "isLogin";
    public static final String ISNIGHT = "isNight";
    public static final String NEWS_ORDER = "news_order";

    public static final String IMG = "img";
    public static final String RPASSWORD = "rpassword";
    public static final String PASSWORD = "password";

}
