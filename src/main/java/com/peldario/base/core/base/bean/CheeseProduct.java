/*
 * Product subtype whose only behaviour is reporting ProductEnum.CHEESE as its type.
 */
package com.peldario.base.core.base.bean;

/**
 * 课程类商品
 *
 */
public class CheeseProduct extends Product{

	@Override
	public ProductEnum getProductType() {
		return ProductEnum.CHEESE;
	}

}
