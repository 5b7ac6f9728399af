/*
 * Carries a category id plus start_index and page_size for a paged comment list; both ints are 0
 * until set, and only start_index has a getter, so it can be read back.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取评论列表
 */
public class GetVideoCommentForm extends RequestFormBase {

	private String category_id;
	private int page_size;
	private int start_index;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public int getStart_index() {
		return start_index;
	}

	public void setStart_index(int start_index) {
		this.start_index = start_index;
	}
}
