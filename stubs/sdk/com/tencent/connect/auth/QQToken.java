// Plain stand-in for the QQ (Tencent Connect) SDK for this build (not the SDK itself).
package com.tencent.connect.auth;

public class QQToken {

	// Not logged in: no open id.
	public String getOpenId() {
		return null;
	}
}
