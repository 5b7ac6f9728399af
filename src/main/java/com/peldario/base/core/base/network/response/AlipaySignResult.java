/*
 * Holds the signature string returned for an Alipay payment request.
 */
package com.peldario.base.core.base.network.response;

public class AlipaySignResult {
	private String sign;

	public String getSign() {
		return sign;
	}
}
