// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate;

import android.content.Context;

// Never finds an update.
public class IFlytekUpdate {

	public static IFlytekUpdate getInstance(Context context) {
		return new IFlytekUpdate();
	}

	public void setDebugMode(boolean debug) {
	}

	public void setParameter(String key, String value) {
	}

	// Answers at once: no error, no update needed.
	public void autoUpdate(Context context, IFlytekUpdateListener listener) {
		if (listener != null) {
			listener.onResult(0, new UpdateInfo());
		}
	}

	public void showUpdateInfo(Context context, UpdateInfo info) {
	}
}
