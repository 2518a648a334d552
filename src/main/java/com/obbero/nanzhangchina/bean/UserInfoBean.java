/*
 * Keeps the user's profile and app settings in memory and mirrors them into the private
 * SharedPreferences file "ownconfigure". Each setter updates its field and commits the matching
 * key at once. getAccess reloads every field from the file, and setAccess writes whatever keys a
 * Bundle holds before reloading.
 */
package com.obbero.nanzhangchina.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 存放用户信息
 */
public class UserInfoBean {

    private boolean isLogin;
    private boolean isNight;
    /**
     * Stored under the literal key "column". The field starts null, but getAccess turns a missing
     * entry into an empty string.
     */
    private String column;
    private String deviceId = "";// 唯一标示，当用户登录时此为用户ID
    private String userId = "";// 用户ID
    private String name = "";// 用户名
    private String phone = "";// 手机号
    private String signature = "";// 描述
    private String image = "";// 头像
    private int number = 0;// 积分
    /**
     * Starts at 3, the same default getAccess uses when no size is stored, so the value is 3 both
     * before and after loading an empty file.
     */
    private int size = 3;
    private String assoc_token = "";

    private String news_order;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    /**
     * Only opens the file and its editor, so getters return the declared defaults until getAccess
     * is called.
     */
    public UserInfoBean(Context context)
    {
        init(context);
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public void setSp(SharedPreferences sp) {
        this.sp = sp;
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Uses the literal key "deviceId", not KeyBean.DEVICEID, whose value differs in letter case.
     * getAccess and setAccess use the same literal.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        editor.putString("deviceId",deviceId);
        // commit writes synchronously and returns a success flag that is dropped here. The other
        // setters follow the same put-then-commit steps.
        editor.commit();
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
        editor.putString("column",column);
        editor.commit();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        editor.putString(KeyBean.USERID,userId);
        editor.commit();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        editor.putString(KeyBean.NAME,name);
        editor.commit();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        editor.putString(KeyBean.PHONE,phone);
        editor.commit();
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
        editor.putString(KeyBean.SIGNATURE,signature);
        editor.commit();
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
        editor.putString(KeyBean.IMAGE,image);
        editor.commit();
    }

    public int getNumber() {
        return number;
    }

    /**
     * Saved with putInt, so the key must be read back with getInt, as getAccess does. Reading it
     * with getString would throw ClassCastException.
     */
    public void setNumber(int number) {
        this.number = number;
        editor.putInt(KeyBean.NUMBER,number);
        editor.commit();
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        editor.putInt(KeyBean.SIZE,size);
        editor.commit();
    }

    public String getAssoc_token() {
        return assoc_token;
    }

    public void setAssoc_token(String assoc_token) {
        this.assoc_token = assoc_token;
        editor.putString(KeyBean.ASSOC_TOKEN,assoc_token);
        editor.commit();
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        editor.putBoolean(KeyBean.ISLOGIN, isLogin);
        editor.commit();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setNight(boolean isNight) {
        this.isNight = isNight;
        editor.putBoolean(KeyBean.ISNIGHT, isNight);
        editor.commit();
    }

    public boolean isNight() {
        return isNight;
    }

    public void setNews_order(String news_order) {
        this.news_order = news_order;
        editor.putString(KeyBean.NEWS_ORDER, news_order);
        editor.commit();
    }

    public String getNews_order() {
        return news_order;
    }

    /**
     * Clears every key in the file, including isNight, column and news_order, not only user data.
     * The fields of this object are not reset, so getters keep returning old values until
     * getAccess runs.
     */
    public void clearUserInfo(Context context)
    {
        SharedPreferences sp=context.getSharedPreferences("ownconfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.clear().commit();
    }

    /**
     * Setters call editor directly, so this must run before any setter, or they throw
     * NullPointerException. Calling it again rebinds sp and editor to a fresh handle.
     */
    public void init(Context context)
    {
        sp=context.getSharedPreferences("ownconfigure", Context.MODE_PRIVATE);
        editor=sp.edit();
    }

    /**
     * Overwrites every field from the file, falling back key by key. For example, an empty file
     * yields size 3, number 0, isLogin and isNight false, and an empty string for every text
     * field.
     */
    public void getAccess() {
        deviceId = sp.getString("deviceId", "");
        column=sp.getString("column","");
        userId = sp.getString(KeyBean.USERID, "");
        name = sp.getString(KeyBean.NAME, "");
        phone = sp.getString(KeyBean.PHONE, "");
        signature = sp.getString(KeyBean.SIGNATURE, "");
        image = sp.getString(KeyBean.IMAGE, "");
        number = sp.getInt(KeyBean.NUMBER, 0);
        size = sp.getInt(KeyBean.SIZE, 3);
        assoc_token = sp.getString(KeyBean.ASSOC_TOKEN, "");
        isLogin = sp.getBoolean(KeyBean.ISLOGIN, false);
        isNight = sp.getBoolean(KeyBean.ISNIGHT, false);
        news_order = sp.getString(KeyBean.NEWS_ORDER, "");
    }

    /**
     * Copies only the keys the Bundle contains and leaves other stored entries as they are. For
     * example, a Bundle with just name and isLogin=true changes those two entries, commits once,
     * then refreshes every field. The Bundle must not be null.
     */
    public void setAccess(Bundle bundle) {
        // If a key is present but its value is null or not a string, getString returns null.
        // putString with null then removes the entry, so a later load yields the empty default.
        if(bundle.containsKey("deviceId"))
            editor.putString("deviceId", bundle.getString("deviceId"));
        if(bundle.containsKey("column"))
            editor.putString("column", bundle.getString("column"));
        if(bundle.containsKey(KeyBean.USERID))
            editor.putString(KeyBean.USERID, bundle.getString(KeyBean.USERID));
        if(bundle.containsKey(KeyBean.NAME))
            editor.putString(KeyBean.NAME, bundle.getString(KeyBean.NAME));
        if(bundle.containsKey(KeyBean.PHONE))
            editor.putString(KeyBean.PHONE, bundle.getString(KeyBean.PHONE));
        if(bundle.containsKey(KeyBean.SIGNATURE))
            editor.putString(KeyBean.SIGNATURE, bundle.getString(KeyBean.SIGNATURE));
        if(bundle.containsKey(KeyBean.IMAGE))
            editor.putString(KeyBean.IMAGE, bundle.getString(KeyBean.IMAGE));
        // If the Bundle holds NUMBER as a non-int value, getInt returns 0, and 0 is stored.
        if(bundle.containsKey(KeyBean.NUMBER))
            editor.putInt(KeyBean.NUMBER, bundle.getInt(KeyBean.NUMBER));
        if(bundle.containsKey(KeyBean.SIZE))
            editor.putInt(KeyBean.SIZE, bundle.getInt(KeyBean.SIZE));
        if(bundle.containsKey(KeyBean.ASSOC_TOKEN))
            editor.putString(KeyBean.ASSOC_TOKEN, bundle.getString(KeyBean.ASSOC_TOKEN));
        if(bundle.containsKey(KeyBean.ISLOGIN))
            editor.putBoolean(KeyBean.ISLOGIN, bundle.getBoolean(KeyBean.ISLOGIN));
        if(bundle.containsKey(KeyBean.ISNIGHT))
            editor.putBoolean(KeyBean.ISNIGHT, bundle.getBoolean(KeyBean.ISNIGHT));
        if(bundle.containsKey(KeyBean.NEWS_ORDER))
            editor.putString(KeyBean.NEWS_ORDER, bundle.getString(KeyBean.NEWS_ORDER));
        editor.commit();
        getAccess();
    }

}
