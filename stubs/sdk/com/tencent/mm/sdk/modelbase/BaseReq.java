// Plain stand-in for the WeChat SDK for this build (not the SDK itself).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
