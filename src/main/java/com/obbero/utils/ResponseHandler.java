/*
 * Adapts the loopj async HTTP callback so subclasses see only the response body: success and
 * failure each forward their byte array and drop the status code, headers and error.
 */
package com.obbero.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

// loopj 回调的简化：只把响应体交给 mySuccess / myFailure
public abstract class ResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		mySuccess(responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		myFailure(responseBody);
	}

	public abstract void mySuccess(byte[] response);

	public abstract void myFailure(byte[] response);
}
