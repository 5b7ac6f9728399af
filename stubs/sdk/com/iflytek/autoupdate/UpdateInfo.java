// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate;

// Always "no update": no text, no URL, no checksum.
public class UpdateInfo {

	public UpdateType getUpdateType() {
		return UpdateType.NoNeed;
	}

	public String getUpdateInfo() {
		return null;
	}

	public String getDownloadUrl() {
		return null;
	}

	public String getFileMd5() {
		return null;
	}
}
