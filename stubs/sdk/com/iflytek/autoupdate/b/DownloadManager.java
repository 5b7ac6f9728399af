// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate.b;

import android.content.Context;

public class DownloadManager {

	public static DownloadManager a(Context context) {
		return new DownloadManager();
	}

	// No download record for any URL.
	public DownloadInfo a(String url) {
		return null;
	}
}
