/*
 * A VIP product passed in from an activity page. getProductType always returns VIP, mirroring the
 * accessor on Product so callers can branch on the product kind.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 活动页面（JS）传来的VIP商品
 *
 */
public class ActivityVIPProduct implements Serializable {

	private String activity_id;
	private String name;
	private String price;

	public String getActivity_id() {
		return activity_id;
	}
	public String getName() {
		return name;
	}
	public String getPrice() {
		return price;
	}
	public ProductEnum getProductType() {
		return ProductEnum.VIP;
	}
}
