// Plain stand-in for the Umeng push SDK for this build (not the SDK itself).
package com.umeng.message;

import android.content.Context;

// Push never arrives; only the click handler the app sets is kept.
public class PushAgent {

	private static PushAgent sInstance;

	private UmengNotificationClickHandler mClickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void setDebugMode(boolean debug) {
	}

	public void enable() {
	}

	public void onAppStart() {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}

	// So a test can hand a notification to the app's handler.
	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mClickHandler;
	}
}
