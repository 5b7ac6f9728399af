package com.peldario.base.core.base.network.http;

/**
 * The app's HTTP client: loopj's client, used through post(...) and cancelRequests(...).
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
