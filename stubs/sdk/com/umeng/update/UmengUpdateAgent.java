// Plain stand-in for the Umeng update SDK for this build (not the SDK itself).
package com.umeng.update;

import android.content.Context;

// Never finds an update.
public class UmengUpdateAgent {

	public static void update(Context context) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}
}
