/*
 * Holds a category id and a timestamp string for the home category video request, each readable
 * through a getter.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取首页分类的视频
 */
public class GetHomeCategoryVideoListForm extends RequestFormBase {

	private String categoryId;
	private String timestamp;

	public String getCategoryId() {
		return categoryId;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
