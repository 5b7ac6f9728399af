/*
 * Carries the search text and a category id, both as strings, for a video search request.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 搜索视频
 */
public class SearchVideoForm extends RequestFormBase {

	private String search_value;
	private String category_id;

	public void setSearch_value(String search_value) {
		this.search_value = search_value;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
