/*
 * Stores a success code as an int and exposes it as a boolean that is true only for 1.
 */
package com.peldario.base.core.base.network.response;

public class CollectVideoResult {

	private int is_success;

	public boolean isSuccess() {
		return is_success == 1;
	}

	public void setSuccess(boolean success) {
		this.is_success = success ? 1 : 0;
	}

}
