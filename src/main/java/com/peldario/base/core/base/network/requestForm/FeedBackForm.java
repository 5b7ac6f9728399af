/*
 * Carries a feedback submission, an integer type id and its text, on top of the RequestFormBase
 * fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 提交反馈
 */
public class FeedBackForm extends RequestFormBase {

	private int feedback_type_id;
	private String content;

	public void setFeedback_type_id(int feedback_type_id) {
		this.feedback_type_id = feedback_type_id;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
