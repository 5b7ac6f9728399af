// Plain stand-in for the QQ (Tencent Connect) SDK for this build (not the SDK itself).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	// Not logged in, so the request fails at once.
	public void getUserInfo(IUiListener listener) {
		listener.onError(new UiError(-1, "not logged in"));
	}
}
