/*
 * Request to follow a unit, identified by its category id.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 关注单元
 */
public class CollectCategoryForm extends RequestFormBase {

	private String category_id;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
