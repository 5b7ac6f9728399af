package com.peldario.base.core.base.network.http;

/**
 * loopj's handler (callbacks on the creating thread's looper) that also carries the request key
 * of the screen that made the request.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler
		implements ResponseHandlerInterface {

	private String requestKey;

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}
}
