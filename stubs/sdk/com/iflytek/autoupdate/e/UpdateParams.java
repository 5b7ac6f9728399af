// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate.e;

// Download parameters; nothing downloads, so they are not kept.
public class UpdateParams {

	public void a(String key, String value) {
	}
}
