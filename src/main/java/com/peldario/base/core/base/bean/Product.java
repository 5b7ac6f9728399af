/*
 * Base class for the products sold, with VIPProduct and CheeseProduct as subclasses. It holds id,
 * name, prices, discount, purchase-limit type and image. Each subclass names its kind through
 * getProductType. Only product_id has a setter.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 商品类，VIPProduct 和 CheeseProduct 的父类
 *
 */
public abstract class Product implements Serializable {

	private String product_id;
	private String product_name;
	/**
	 * Prices are strings as sent by the server, not numbers.
	 */
	private String product_price;
	private String origin_price;
	private int price_discount;// 0 表示没有优惠
	private int product_type;// 2 限购一次
	private String product_image;

	/**
	 * Lets callers tell subclasses apart without instanceof.
	 */
	public abstract ProductEnum getProductType();

	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public String getProduct_price() {
		return product_price;
	}
	public String getOrigin_price() {
		return origin_price;
	}
	public int getPrice_discount() {
		return price_discount;
	}
	public int getProduct_type() {
		return product_type;
	}
	public String getProduct_image() {
		return product_image;
	}
}
