package com.obbero.nanzhangchina.bean;

/**
 * 和风天气免费接口返回（weather 数组的第一项）
 */
public class WeatherFreeBean {

    public String status;// ok、invalid key、unknown city 等
    public AqiBean aqi;

    public class AqiBean {
        public CityBean city;
    }

    public class CityBean {
        public String aqi;// 空气质量指数
        public String qlty;// 空气质量类别
    }
}
