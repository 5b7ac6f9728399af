/*
 * Carries a raster id with a start index and page size for a paged video list; both ints are 0
 * until set, and only the start index can be read back.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取首页分类下的视频列表
 */
public class GetRaterVideoListForm extends RequestFormBase {

	private String rasterId;
	private int startIndex;
	private int pageSize;

	public void setRasterId(String rasterId) {
		this.rasterId = rasterId;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
