// Plain stand-in for the WeChat SDK for this build (not the SDK itself).
package com.tencent.mm.sdk.constants;

// The kinds of answer WeChat hands back to the app's entry screens.
public final class ConstantsAPI {

	public static final int COMMAND_SENDAUTH = 1;
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	public static final int COMMAND_PAY_BY_WX = 5;

	private ConstantsAPI() {
	}
}
