/*
 * Holds a redemption reply with five values read through getters: the is_vip flag, the integer
 * amount, and validity, balance and today_get as strings.
 */
package com.peldario.base.core.base.network.response;

/**
 * 兑换码结果：兑换VIP时 is_vip 为 true，兑换芝士券时 amount 大于 0
 */
public class RedeemCouponResult {
	private boolean is_vip;
	private String validity;
	private int amount;
	private String balance;
	private String today_get;

	public boolean isIs_vip() {
		return is_vip;
	}

	public String getValidity() {
		return validity;
	}

	public int getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

	public String getToday_get() {
		return today_get;
	}
}
