/*
 * Carries the id of the one comment whose detail is requested, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取评论详情
 */
public class GetCommentDetailRequestForm extends RequestFormBase {

	private String comment_id;

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}
}
