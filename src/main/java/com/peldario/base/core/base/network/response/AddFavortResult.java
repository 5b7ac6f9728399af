/*
 * Holds one boolean success flag, which stays false until setIsSuccess(true) is called.
 */
package com.peldario.base.core.base.network.response;

public class AddFavortResult {

	private boolean IsSuccess;

	public boolean isIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.IsSuccess = isSuccess;
	}
}
