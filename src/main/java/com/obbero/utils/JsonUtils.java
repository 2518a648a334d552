/*
 * Parses a UTF-8 JSON reply into public static fields, so each initJson call replaces the result
 * every reader sees. A state of "1" fills objson from "list", and a state of "0" fills message.
 */
package com.obbero.utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static JSONObject object;
	public static JSONObject objson;
	public static String str;
	public static String message;
	public static String state;


	public JsonUtils() {
	}

	public static void initJson(byte[] bytes) {
		// Clearing first means a failed parse leaves these null instead of holding the previous
		// reply; str is not cleared and changes only once decoding succeeds.
		object = null;
		objson = null;
		message = null;
		state = null;
		try {
			str = new String(bytes, "utf-8");
			object = new JSONObject(str);
			// A missing "state" key throws JSONException; the catch only prints it, so state stays
			// null.
			state = object.getString("state");
			if(state.equals("1")) {
				objson = object.getJSONObject("list");
			}
			if(state.equals("0")) {
				message = object.getString("message");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	public static String getStr() {
		return str;
	}

	public static void setStr(String str) {
		JsonUtils.str = str;
	}

	public static String getState() {
		return state;
	}

	public static void setState(String state) {
		JsonUtils.state = state;
	}

	public static String getMessage() {
		return message;
	}

	public static void setMessage(String message) {
		JsonUtils.message = message;
	}

	public static JSONObject getObjson() {
		return objson;
	}

	public static void setObjson(JSONObject objson) {
		JsonUtils.objson = objson;
	}

	public static JSONObject getObject() {
		return object;
	}

	public static void setObject(JSONObject object) {
		JsonUtils.object = object;
	}


}
