/*
 * Wraps Volley. requestGetOrPost builds a StringRequest for the chosen method, supplies params as
 * the POST form body, and adds it to the caller's queue. The response body is decoded as UTF-8.
 * Success or failure goes to ObserverCallBack together with requestCode, so one callback object
 * can tell several requests apart.
 */
package com.obbero.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley 网络请求，结果在主线程回调给 ObserverCallBack
 */
public class AnsynHttpRequest {

	/** 超时（毫秒），不重试 */
	private static final int TIMEOUT = 15000;

	/**
	 * @param sendType    1 为 POST（params 作为表单），2 为 GET（参数已在 url 中）
	 * @param requestCode 回调时原样带回，区分请求
	 */
	public static void requestGetOrPost(int sendType, String url, final Map<String, String> params,
			final ObserverCallBack callBack, RequestQueue queue, final int requestCode) {
		// Any sendType other than 1 gives GET.
		int method = sendType == 1 ? Request.Method.POST : Request.Method.GET;
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callBack.backSuccessHttp(response, requestCode);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A VolleyError may carry no message, so its toString is used instead and the
				// callback always receives a non-null string.
				callBack.backFailureHttp(error.getMessage() != null ? error.getMessage() : error.toString(), requestCode);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Returns an empty map rather than null when no params were given. Volley reads
				// these only when building a request body, so a GET ignores them.
				return params != null ? params : new HashMap<String, String>();
			}

			// 不管响应头声明什么编码，都按 UTF-8 读
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				return Response.success(new String(response.data, StandardCharsets.UTF_8),
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// 15 s timeout, zero retries, backoff multiplier 1.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1f));
		// Skips the response cache, so every call goes to the network.
		request.setShouldCache(false);
		queue.add(request);
	}

	public interface ObserverCallBack {
		void backSuccessHttp(String data, int requestCode);

		void backFailureHttp(String data, int requestCode);
	}
}
