/*
 * Holds a service list response: each ServiceFunctionBean is a top-level entry with its own
 * serveId, pid, name, icon and url, and it nests its child ServiceBean items in function. Only
 * ServiceBean is Serializable.
 */
package com.obbero.nanzhangchina.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceListBean {

    public class ServiceBean implements Serializable {
        public String serveId;
        public String pid;
        public String name;
        public String img;// 图标
        public String url;// 服务跳转地址
    }

    public class ServiceFunctionBean {
        public String serveId;
        public String pid;
        public String name;
        public String img;// 图标
        public String url;
        public List<ServiceBean> function;
    }

    public String message;
    public int state;
    public List<ServiceFunctionBean> list;
}
