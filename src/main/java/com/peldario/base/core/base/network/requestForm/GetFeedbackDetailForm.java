/*
 * Carries one feedback id, fixed at construction because the class offers no setter for it.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取反馈详情
 */
public class GetFeedbackDetailForm extends RequestFormBase {

	private String feedback_id;

	public GetFeedbackDetailForm(String feedback_id) {
		this.feedback_id = feedback_id;
	}
}
