package com.peldario.base.core.base.network.http;

/**
 * The app's response handler type, carried by the loopj client underneath.
 */
public interface ResponseHandlerInterface extends com.loopj.android.http.ResponseHandlerInterface {
}
