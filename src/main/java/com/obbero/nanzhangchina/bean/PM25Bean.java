package com.obbero.nanzhangchina.bean;

public class PM25Bean {
    public String station_code;//关联锚点别名
    public String position_name;//监测点中文名
    /**
     * AQI arrives as text; parse it before comparing numerically.
     */
    public String aqi;// aqi指数
    public String primary_pollutant;//首要污染物
    public String time_point;//发布年月日时分秒
    public String quality;//空气质量等级
    public String area;//省份
    public String error;//错误信息
}
