/*
 * Response holding only a state code and a message.
 */
package com.obbero.nanzhangchina.bean;

/**
 * 标记问题已解决的返回
 */
public class SolveBean {
    public int state;
    public String message;
}
