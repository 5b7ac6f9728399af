/*
 * Carries a product id or an activity id, plus a purchase type, for a payment signature request;
 * an unset purchases_type stays at the int default 0.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取支付签名，product_id 和 activity_id 二选一
 */
public class GetPaySignForm extends RequestFormBase {

	private String product_id;
	private String activity_id;
	private int purchases_type;

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public void setPurchases_type(int purchases_type) {
		this.purchases_type = purchases_type;
	}
}
