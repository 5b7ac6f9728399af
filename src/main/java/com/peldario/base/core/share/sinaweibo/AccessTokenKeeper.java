/*
 * Persists part of a Weibo OAuth token in a private preferences file: writeAccessToken stores only
 * the uid and the expiry time, each under a fixed key.
 */
package com.peldario.base.core.share.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权信息保存到SharedPreferences
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * 保存Token到SharedPreferences：用户uid和过期时间（毫秒）
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// Null input returns silently, and any values saved earlier stay in place.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes to storage synchronously before it returns, unlike apply.
		editor.commit();
	}
}
