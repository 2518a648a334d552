/*
 * Maps the forecast JSON through Gson. Each field name must match its JSON key, so renaming one
 * leaves it null after parsing.
 */
package com.obbero.nanzhangchina.bean;

import java.util.List;

/**
 * 中国气象局开放平台天气预报返回
 */
public class WeatherOfficalBean {

    public CBean c;
    public FBean f;

    public class CBean {
        public String c3;// 区域中文名
    }

    public class FBean {
        public String f0;// 预报发布时间 yyyyMMddHHmm
        public List<F1Bean> f1;
    }

    public class F1Bean {
        public String fa;// 白天天气现象编号
        public String fc;// 白天气温
        public String fd;// 夜间气温
    }
}
