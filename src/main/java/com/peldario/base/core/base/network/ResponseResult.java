/*
 * The common shape of every server response: error code, error message and a payload of type T. A
 * null payload means the request failed.
 */
package com.peldario.base.core.base.network;

/**
 * 接口返回的统一结构 {error_code, error_message, data}，data为空表示失败
 */
public class ResponseResult<T> {

	private int error_code;
	private String error_message;
	/**
	 * Null on failure, as the class comment says; check it before use.
	 */
	private T data;

	public int getError_code() {
		return error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public T getData() {
		return data;
	}
}
