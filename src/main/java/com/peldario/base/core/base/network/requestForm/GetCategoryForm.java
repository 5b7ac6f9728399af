/*
 * Carries a category id and a category level, both strings, for a category lookup on top of the
 * base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取分类
 */
public class GetCategoryForm extends RequestFormBase {

	private String category_id;
	private String category_level;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setCategory_level(String category_level) {
		this.category_level = category_level;
	}
}
