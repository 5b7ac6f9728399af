package com.peldario.base.core.base.bean;

/**
 * 商品类型
 *
 */
public enum ProductEnum {
	/**
	 * Each constant carries the lowercase name returned by getProductType, here "vip" and
	 * "cheese".
	 */
	VIP("vip"),
	CHEESE("cheese");

	private String productType;

	private ProductEnum(String productType) {
		this.productType = productType;
	}

	public String getProductType() {
		return productType;
	}
}
