/*
 * Carries a single id string for a unit detail request, alongside the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取单元详情，category_id 为单元id
 */
public class GetUnitDetailForm extends RequestFormBase {

	private String category_id;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
