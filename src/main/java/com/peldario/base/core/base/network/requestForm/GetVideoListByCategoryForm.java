/*
 * Carries a single category id for a list request, alongside the inherited base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 按分类获取视频/单元列表
 */
public class GetVideoListByCategoryForm extends RequestFormBase {

	private String category_id;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
