/*
 * Forwards GET and POST requests to one shared static AsyncHttpClient, set up once with a
 * two-second timeout, with the caller's ResponseHandler receiving each reply.
 */
package com.obbero.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class AsynHttpclient {
	public static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	static {
		// The value is in milliseconds, so 2 * 1000 gives two seconds.
		asyncHttpClient.setTimeout(2 * 1000);
	}

	//设置get请求异步
	public static void setHttpClientGet(String url, ResponseHandler handler) {
		asyncHttpClient.get(url, handler);
	}

	//设置Post请求异步
	public static void setHttpClientPost(String url, RequestParams params, ResponseHandler handler) {
		asyncHttpClient.post(url, params, handler);
	}

}
