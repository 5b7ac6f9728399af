package com.peldario.base.core.base.network.response;

/**
 * Stores a success code as an int. isSuccess is true only for 1, and setSuccess writes 1 or 0.
 */
public class SaveSubscriptionResult {

	/**
	 * 1 成功
	 * 0 失败
	 */
	private int is_success;

	public boolean isSuccess() {
		return is_success == 1;
	}

	public void setSuccess(boolean success) {
		this.is_success = success ? 1 : 0;
	}
}
