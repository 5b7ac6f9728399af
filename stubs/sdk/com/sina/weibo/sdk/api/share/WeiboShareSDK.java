// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

	// The last request any API was handed, so a test can read what would have gone to Weibo.
	public static SendMultiMessageToWeiboRequest sentRequest;

	// Weibo is never installed: nothing registers or sends, and any reply is a cancel.
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				sentRequest = request;
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = WBConstants.ErrorCode.ERR_CANCEL;
				handler.onResponse(response);
				return true;
			}
		};
	}
}
