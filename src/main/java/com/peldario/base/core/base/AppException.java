/*
 * Wraps network, HTTP, parsing and server failures in one exception that carries a type byte, a
 * code and an optional server message. The static factories turn a caught exception or a bad HTTP
 * status into the matching type. The public constructor covers the remaining cases, such as server
 * errors of type 8. makeToast maps the type to a short message for the user, and uses the server
 * text where the type allows it.
 */
package com.peldario.base.core.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 应用异常：网络、HTTP、解析错误和服务器返回的错误。
 * type 1 网络连接, 2 读取超时, 3 HTTP状态码, 4 HTTP异常, 5 数据解析, 6 IO, 8 服务器错误
 */
public class AppException extends Exception {

	private final static byte TYPE_NETWORK = 1;
	private final static byte TYPE_SOCKET = 2;
	private final static byte TYPE_HTTP_CODE = 3;
	private final static byte TYPE_HTTP_ERROR = 4;
	private final static byte TYPE_JSON = 5;
	private final static byte TYPE_IO = 6;

	/**
	 * One of the TYPE_ constants, or 8 for a server error built through the public constructor.
	 */
	private byte type;
	/**
	 * HTTP状态码或服务器的error_code
	 */
	private int code;
	/**
	 * 服务器的error_message，可能为空
	 */
	private String errorinfo;

	/**
	 * Used for server errors: the server message becomes both the exception message and errorinfo.
	 */
	public AppException(byte type, int code, String errorinfo) {
		super(errorinfo);
		this.type = type;
		this.code = code;
		this.errorinfo = errorinfo;
	}

	/**
	 * Wraps a caught exception, so errorinfo stays null here and only the cause holds the detail.
	 */
	private AppException(byte type, int code, Exception e) {
		super(e);
		this.type = type;
		this.code = code;
	}

	public byte getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	/**
	 * 提示友好的错误信息
	 */
	public void makeToast(Context ctx) {
		if (ctx == null) {
			return;
		}
		String msg;
		switch (type) {
		case TYPE_NETWORK:
			msg = "网络连接失败，请检查网络设置";
			break;
		case TYPE_SOCKET:
			msg = "网络异常，读取数据超时";
			break;
		case TYPE_HTTP_CODE:
			// An HTTP status error shows errorinfo if set, otherwise the status, for example
			// "…错误码：404"; http(int) always leaves errorinfo null.
			msg = TextUtils.isEmpty(errorinfo) ? "网络异常，错误码：" + code : errorinfo;
			break;
		case TYPE_HTTP_ERROR:
			msg = "网络异常，请求超时";
			break;
		case TYPE_JSON:
			msg = "数据解析异常";
			break;
		case TYPE_IO:
			msg = "网络异常，请稍后再试";
			break;
		default:
			// Type 8 and any other unknown type land here and show the server's message when it
			// has one.
			msg = TextUtils.isEmpty(errorinfo) ? "系统开了个小差" : errorinfo;
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, (String) null);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	public static AppException network(Exception e) {
		// The order of these checks matters because ConnectException is a subclass of
		// SocketException; tested later, it would be reported as a read timeout instead of a
		// connection failure.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketTimeoutException || e instanceof SocketException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		// Any other exception, such as a plain IOException, falls back to the general IO type.
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException gson(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}
}
