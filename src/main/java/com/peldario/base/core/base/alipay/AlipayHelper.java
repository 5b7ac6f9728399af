/*
 * Runs an Alipay payment for a prepared signed order string and reports the raw result to the
 * caller's Handler.
 */
package com.peldario.base.core.base.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {
	private Context mContext;
	private String mSign;
	private Handler mHandler;
	
	public AlipayHelper(Context context, String sign, Handler handler) {
		mContext = context;
		mSign = sign;
		mHandler = handler;
	}
	
	public void pay() {
		// PayTask.pay blocks until payment ends, so it runs on a new thread; the result string is
		// posted as a message with what 1.
		Thread payThread = new Thread() {
			@Override
			public void run() {
				// mContext must be an Activity, or this cast throws ClassCastException.
				PayTask alipay = new PayTask((Activity) mContext);
				String result = alipay.pay(mSign);
				
				Message messge = new Message();
				messge.what = 1;
				messge.obj = result;
				mHandler.sendMessage(messge);
			}
		};
		payThread.start();
	}
}
