// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
