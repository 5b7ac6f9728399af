/*
 * Carries a list type and two paging values; type and startIndex can be read back after setting,
 * pageSize can only be set, and all three are 0 until assigned.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取最新/推荐/最热视频，type 1 最新 2 最热
 */
public class GetVideoListForm extends RequestFormBase {

	private int type;
	private int startIndex;
	private int pageSize;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
