/*
 * Holds a collect-state response: message, state and a CollectState with number and collect
 * strings.
 */
package com.obbero.nanzhangchina.bean;

public class NewsCollectStateBean {

    public class CollectState{
        public String number;
        public String collect;
    }

    public String message;
    public int state;
    public CollectState list;
}
