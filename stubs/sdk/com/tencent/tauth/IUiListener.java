// Plain stand-in for the QQ (Tencent Connect) SDK for this build (not the SDK itself).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
