// Stand-in for xUtils 2 HttpUtils: sends RequestParams on a background thread and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	public HttpUtils() {
	}

	/**
	 * Returns nothing and calls only onSuccess or onFailure, unlike xUtils, whose send returns an
	 * HttpHandler for cancelling and also calls onStart and onLoading.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod(method.name());
				conn.setDoOutput(true);
				params.writeTo(conn);
				int code = conn.getResponseCode();
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				final String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				conn.disconnect();
				if (code >= 300) {
					handler.post(() -> callBack.onFailure(new HttpException("HTTP " + code, null), body));
				} else {
					handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
				}
			} catch (Exception e) {
				handler.post(() -> callBack.onFailure(new HttpException(e.toString(), e), e.getMessage()));
			}
		}).start();
	}
}
