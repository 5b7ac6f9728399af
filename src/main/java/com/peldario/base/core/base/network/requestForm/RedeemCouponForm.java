/*
 * Carries the coupon code text to redeem, alongside the base request fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 兑换码
 */
public class RedeemCouponForm extends RequestFormBase {

	private String coupon_code;

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}
}
