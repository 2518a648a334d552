/*
 * Stateless static helpers: a blank-string check, network state, hiding the soft keyboard and an
 * eleven-digit phone format check.
 */
package com.obbero.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class StringUtil {

	public static boolean isEmpty(String str) {
		// Whitespace-only input counts as empty: "   " trims to length 0 and returns true, and
		// null returns true before trim is reached.
		return str == null || str.trim().length() == 0;
	}

	// 判断网络是否连接
	public static boolean isNetworkConnected(Context context) {
		// A null context reads as offline rather than throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 隐藏软键盘
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Unlike ObjectUtils.Closekeyboard, nothing happens when no view has focus.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// 手机号：1开头的11位数字
	public static boolean isPhoneNumber(String phone) {
		// matches needs the whole string to fit, so "12345" and a twelve-digit number both fail,
		// and only a 1 followed by exactly ten digits passes.
		return phone != null && phone.matches("1\\d{10}");
	}
}
