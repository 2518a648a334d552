// Stand-in for the Baidu ApiStore SDK ApiStoreSDK: sends a request on a background thread, answers on the main thread.
package com.baidu.apistore.sdk;

import android.os.Handler;
import android.os.Looper;

import com.baidu.apistore.sdk.network.Parameters;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiStoreSDK {

	public static void execute(final String url, final String method, final Parameters parameters,
			final ApiCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				String query = parameters == null ? "" : parameters.toQuery();
				boolean get = "GET".equalsIgnoreCase(method);
				String target = get && !query.isEmpty() ? url + (url.contains("?") ? "&" : "?") + query : url;
				// Unlike the Baidu SDK, which adds the key given to ApiStoreSDK.init as an apikey
				// request header, this stub has no init and sends no key header.
				HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod(method.toUpperCase());
				if (!get) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(query.getBytes(StandardCharsets.UTF_8));
					}
				}
				int status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				conn.disconnect();
				handler.post(() -> {
					if (status >= 200 && status < 300) {
						callBack.onSuccess(status, body);
					} else {
						callBack.onError(status, body, null);
					}
					callBack.onComplete();
				});
			} catch (Exception e) {
				handler.post(() -> {
					callBack.onError(-1, "", e);
					callBack.onComplete();
				});
			}
		}).start();
	}
}
