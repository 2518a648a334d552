// Stand-in for the Baidu ApiStore SDK ApiCallBack: the answer of ApiStoreSDK.execute, on the main thread.
package com.baidu.apistore.sdk;

public abstract class ApiCallBack {

	public abstract void onSuccess(int status, String responseString);

	public abstract void onError(int status, String responseString, Exception e);

	public abstract void onComplete();
}
