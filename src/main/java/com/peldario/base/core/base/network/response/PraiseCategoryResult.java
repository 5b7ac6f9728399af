/*
 * Holds a praise reply; IsSuccess is true only when the flag is exactly 1, so every other value
 * counts as failure.
 */
package com.peldario.base.core.base.network.response;

public class PraiseCategoryResult {

	/**
	 * 1 成功
	 * 0 失败
	 */
	private int is_success;
	private int praise_count;

	public boolean IsSuccess() {
		return is_success == 1;
	}

	public int getPraise_count() {
		return praise_count;
	}
}
