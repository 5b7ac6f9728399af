// Plain stand-in for the Umeng push SDK for this build (not the SDK itself).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	// Never registered: no device token.
	public static String getRegistrationId(Context context) {
		return null;
	}
}
