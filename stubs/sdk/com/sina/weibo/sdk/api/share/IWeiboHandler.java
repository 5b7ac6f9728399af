// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {

		void onResponse(BaseResponse response);
	}
}
