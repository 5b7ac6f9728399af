package com.peldario.base.core.base.network.http;

/**
 * Base64 encoding, done by loopj's copy of android.util.Base64 (flags 0 = DEFAULT).
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeToString(byte[] input, int flags) {
		return com.loopj.android.http.Base64.encodeToString(input, flags);
	}
}
