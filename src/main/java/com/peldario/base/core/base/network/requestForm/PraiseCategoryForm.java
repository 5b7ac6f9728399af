/*
 * Carries one category id for the praise request, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 赞单元
 */
public class PraiseCategoryForm extends RequestFormBase {

	private String category_id;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
