/*
 * Holds an integer amount and a string balance, each read through its getter.
 */
package com.peldario.base.core.base.network.response;

/**
 * amount 是本次奖励的芝士券，balance 是余额
 */
public class ClickAdsResult {
	private int amount;
	private String balance;

	public int getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}
}
