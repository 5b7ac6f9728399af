/*
 * Holds the signature string returned for a payment request.
 */
package com.peldario.base.core.base.network.response;

public class PaySignResult {
	private String sign;

	public String getSign() {
		return sign;
	}
}
