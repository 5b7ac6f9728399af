// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate.a;

public class UpdateConstants {

	public static final String TAG = "IFlytekUpdate";
}
