// Plain stand-in for the Alipay SDK for this build (not the SDK itself).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	// Never pays: always answers "user cancelled" (resultStatus 6001).
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
