/*
 * Checks a phone number, posts it with a type to the send-code endpoint, and handles the JSON
 * reply through JsonUtils by showing toasts and recording when the send succeeded. The static time
 * and code fields are shared by every caller of this class. The Code callback is told about
 * network failures, and about a non-"1" state only when type is 2.
 */
package com.obbero.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

public class CodeUtils {
	private static String code;
	private static Long time;


	public static void setCode(final Context context, String telPhone, final int type, final Code callback) {

		// An empty or invalid number only shows a toast; no request is sent and the callback is
		// never called.
		if (TextUtils.isEmpty(telPhone)) {
			Toast.makeText(context, "手机号不能为空,请等待重新发送", Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isPhoneNumber(telPhone)) {
			Toast.makeText(context, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", telPhone);
			params.put("type", type);
			AsynHttpclient.setHttpClientPost("http://api.example/index.php?r=default/login/sendCode", params, new ResponseHandler() {
				@Override
				public void mySuccess(byte[] responses) {
					// initJson overwrites JsonUtils' static fields, so getState and getMessage
					// must be read here, right after parsing, before another reply replaces them.
					JsonUtils.initJson(responses);
					Log.e("TAG", JsonUtils.getStr());
					// Type 1 and type 2 differ only on a non-"1" state: type 2 also calls
					// callback.clear() and shows the message longer, and any other type does
					// nothing with the reply.
					if(type==1) {
						if ("1".equals(JsonUtils.getState())) {
							Toast.makeText(context, "验证码已发送，请注意查收短信。", Toast.LENGTH_SHORT).show();
							// Stored in whole seconds, so 5500 ms becomes 5.
							time = System.currentTimeMillis() / 1000;
						} else {
							Toast.makeText(context, JsonUtils.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
					if(type==2){
						if ("1".equals(JsonUtils.getState())) {
							Toast.makeText(context, "验证码已发送，请注意查收短信。", Toast.LENGTH_SHORT).show();
							time = System.currentTimeMillis() / 1000;
						} else {
							callback.clear();
							Toast.makeText(context, JsonUtils.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void myFailure(byte[] response) {
					callback.Failure();
					Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public interface Code {
		public void Failure();
		public void clear();
	}

	public static String getCode() {
		return code;
	}

	public static void setCode(String code) {
		CodeUtils.code = code;
	}

	public static Long getTime() {
		return time;
	}

	public static void setTime(Long time) {
		CodeUtils.time = time;
	}
}
