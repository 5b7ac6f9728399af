/*
 * Stores a success code as an int. isSuccess is true only for 1, and setSuccess writes 1 or 0.
 */
package com.peldario.base.core.base.network.response;

public class DeleteCollectVideoResult {

	private int is_success;

	public boolean isSuccess() {
		return is_success == 1;
	}

	public void setSuccess(boolean success) {
		this.is_success = success ? 1 : 0;
	}
}
