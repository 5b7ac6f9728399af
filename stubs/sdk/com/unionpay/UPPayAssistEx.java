// Plain stand-in for the UnionPay SDK for this build (not the SDK itself).
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

	// No pay plugin: nothing starts, so no payment is made and no result comes back.
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		return -1;
	}
}
