// Plain stand-in for the TalkingData SDK for this build (not the SDK itself).
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

// Analytics that record nothing.
public class TCAgent {

	public static void init(Context context) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, ?> map) {
	}
}
