/*
 * Carries a user-info response: state and message, a BasicInfo holding the user's profile fields,
 * plus separate code and number values.
 */
package com.obbero.nanzhangchina.bean;

public class DataBean {

    public class BasicInfo
    {
        public String userId;
        public String name;
        public String phone;
        public String signature;
        public String image;
        public int number;
        public String assoc_token;
    }

    public int state;
    public String message;
    public BasicInfo list;

    public String code;
    public int number;
}
