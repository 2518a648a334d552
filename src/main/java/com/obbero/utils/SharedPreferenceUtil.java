/*
 * Wraps SharedPreferences in two ways. An instance made by init reads and writes typed values in a
 * named file, while the static helpers use the fixed files "photo", "login" and "photos". Every
 * write uses commit, which writes synchronously, and the instance put methods return its success
 * flag. Missing keys read back as false or 0 for booleans and ints.
 */
package com.obbero.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;

/**
 * SharedPreference
 * 
 * @description: SharedPreference封装
 * 
 */
public class SharedPreferenceUtil {

	public static final String ACCOUNT_INFO = "account_info";


	/**
	 * init builds a new instance on every call and overwrites spUtil, so callers should keep the
	 * returned object.
	 */
	private static SharedPreferenceUtil spUtil = null;
	private SharedPreferences sp = null;
	private SharedPreferenceUtil(Context context, String sp_name, int mode) {
		sp = context.getSharedPreferences(sp_name, mode);
	}

	/**
	 * mode goes straight to getSharedPreferences, for example Context.MODE_PRIVATE.
	 */
	public static SharedPreferenceUtil init(Context context, String sp_name,
											int mode) {
		spUtil = new SharedPreferenceUtil(context, sp_name, mode);
		return spUtil;
	}

	public boolean put(String key, String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		return edit.commit();

	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void clear() {
		// Removes every key in this named file, including keys written by other code that uses the
		// same name.
		sp.edit().clear().commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean put(String key, boolean value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public boolean put(String key, int value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	//保存bitmap到SharedPreference
	public static void saveBitmapToSharedPreferences(Context context, String bt) {
		SharedPreferences Bitmappreferences = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor Bitmapeditor = Bitmappreferences.edit();
		// The text is stored as given; getBitmapFromSharedPreferences expects it to be Base64 of
		// encoded image bytes.
		Bitmapeditor.putString("image",bt);
		Bitmapeditor.commit();
	}



	// 将保存到SharedPreference中的图片读出
	public static Bitmap getBitmapFromSharedPreferences(Context context) {
		SharedPreferences Bitmappreferences = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
		String image = Bitmappreferences.getString("image", "");
		// Base64.decode throws IllegalArgumentException on text that is not valid Base64, and
		// decodeStream returns null when the bytes are not an image format it supports.
		byte[] base64Bytes = Base64.decode(image, Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(base64Bytes);
		Bitmap bitmap = BitmapFactory.decodeStream(byteArrayInputStream);
		return bitmap;
	}

	// 清空保存图片的SharedPreference
	public static void delete(Context context) {
		SharedPreferences Bitmappreferences = context.getSharedPreferences("photo", Context.MODE_PRIVATE);
		SharedPreferences.Editor Bitmapeditor = Bitmappreferences.edit();
		// Clears the whole "photo" file, which holds only the "image" key written above.
		Bitmapeditor.clear();
		Bitmapeditor.commit();
	}

	//保存用户的登陆信息
	public static void saveisLogin(Context context, boolean is) {

		 // The login flag has its own "login" file under the key "islogin", separate from the
		 // files that init opens.
		 SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("islogin", is);
		editor.commit();

	}



	//判断用户是否登陆过
	public static boolean islogin(Context context){
		 SharedPreferences preferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		return preferences.getBoolean("islogin",false );
	}

//保存使用当前版本用户的头像状态
	public static  void saveisPhoto(Context context,boolean b){
		 // The avatar flag lives in "photos", not "photo", so deletePhoto and delete each clear
		 // only their own file.
		 SharedPreferences preferences = context.getSharedPreferences("photos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ph", b);
		editor.commit();
	}


	//判断用户使用当前版本是否上传过头像
	public static  boolean isPhoto(Context context){
		 SharedPreferences preferences = context.getSharedPreferences("photos", Context.MODE_PRIVATE);
		return preferences.getBoolean("ph", false);
	}
	//清空用户的头像状态
	public static void  deletePhoto(Context context){
		SharedPreferences preferences = context.getSharedPreferences("photos",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}


}
