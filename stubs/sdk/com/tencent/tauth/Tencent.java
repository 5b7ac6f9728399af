// Plain stand-in for the QQ (Tencent Connect) SDK for this build (not the SDK itself).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

/**
 * QQ is never there and nobody is logged in. A share or login only keeps its listener; QQ
 * would answer it later, here only onActivityResultData does.
 */
public class Tencent {

	private static Tencent sInstance;

	private IUiListener mListener;

	private Bundle mParams;

	// One instance for all app ids, so a test can reach the kept listener.
	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null) {
			sInstance = new Tencent();
		}
		return sInstance;
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Fragment fragment, String scope, IUiListener listener) {
		mListener = listener;
		return 0;
	}

	public QQToken getQQToken() {
		return new QQToken();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		mListener = listener;
		mParams = params;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		mListener = listener;
		mParams = params;
	}

	// No QQ to chat with.
	public int startWPAConversation(Activity activity, String uin, String text) {
		return -1;
	}

	// The params of the last share.
	public Bundle getParams() {
		return mParams;
	}

	// The listener of the last share or login.
	public IUiListener getListener() {
		return mListener;
	}

	// Hands the listener a cancel for RESULT_CANCELED, else an error; never a success.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		if (listener == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onError(new UiError(-1, "QQ is not installed"));
		}
		return true;
	}
}
