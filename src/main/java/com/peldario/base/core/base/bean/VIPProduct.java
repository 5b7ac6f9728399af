/*
 * Product subtype whose only behaviour is reporting ProductEnum.VIP as its type.
 */
package com.peldario.base.core.base.bean;

/**
 * VIP会员商品
 *
 */
public class VIPProduct extends Product{

	@Override
	public ProductEnum getProductType() {
		return ProductEnum.VIP;
	}

}
