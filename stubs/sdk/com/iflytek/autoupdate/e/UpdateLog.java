// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate.e;

public class UpdateLog {

	public static void a(String tag, String msg) {
	}
}
