/*
 * Parses JSON into a given class through one shared Gson instance.
 */
package com.obbero.utils;

import com.google.gson.Gson;

public class GsonUtil {
	private static Gson gson = new Gson();

	// json转实体类
	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
