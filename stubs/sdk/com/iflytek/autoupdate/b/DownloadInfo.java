// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate.b;

public class DownloadInfo {

	// Download state; never "2" (done) here.
	public int k() {
		return 0;
	}
}
