/*
 * Builds forecast request URLs from an area id and turns weather codes into Chinese text through a
 * lookup table.
 */
package com.obbero.nanzhangchina.weather;

/**
 * 中国气象局开放平台天气工具
 */
public class WeatherUtils {

    private static final String[] WEATHERS = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪",
            "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨",
            "沙尘暴", "小到中雨", "中到大雨", "大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪",
            "大到暴雪", "浮尘", "扬沙", "强沙尘暴"};

    /**
     * 按区域代码取常规天气预报的地址
     */
    public String getNormalWeatherForecastRequsetUrl(String areaid) {
        return "http://open.weather.com.cn/data/?areaid=" + areaid + "&type=forecast_f";
    }

    /**
     * 天气现象编号转文字，"00"~"31" 和 "53"
     */
    public String getWeatherByCode(String code) {
        if ("53".equals(code)) {
            return "霾";
        }
        try {
            // The code is parsed as an integer index, so "07" gives entry 7. Codes past the table,
            // non-numeric input and null all land in the catch and return 未知.
            return WEATHERS[Integer.parseInt(code.trim())];
        } catch (Exception e) {
            return "未知";
        }
    }
}
