// Plain stand-in for the iFlytek autoupdate SDK for this build (not the SDK itself).
package com.iflytek.autoupdate;

public enum UpdateType {
	NoNeed
}
