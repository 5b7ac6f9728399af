// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

	// Nobody signs in here: there is never a token.
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		return null;
	}

	public boolean isSessionValid() {
		return false;
	}

	public long getExpiresTime() {
		return 0;
	}

	public String getUid() {
		return null;
	}
}
