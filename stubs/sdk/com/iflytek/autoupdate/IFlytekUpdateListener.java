// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {

	void onResult(int errorcode, UpdateInfo result);
}
