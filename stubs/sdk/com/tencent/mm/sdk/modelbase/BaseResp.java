// Plain stand-in for the WeChat SDK for this build (not the SDK itself).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	// 0 done, -1 failed, -2 cancelled by the user
	public int errCode;
	// the transaction of the request answered
	public String transaction;

	public abstract int getType();
}
