/*
 * Thin wrappers that show a toast at once with the short or long system duration.
 */
package com.obbero.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void makeShortText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void makeLongText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
