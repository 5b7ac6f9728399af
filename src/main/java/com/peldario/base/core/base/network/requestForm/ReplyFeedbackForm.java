/*
 * Carries a reply to an existing feedback thread: the id of that thread and the chat text sent
 * into it, both as strings.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 回复反馈
 */
public class ReplyFeedbackForm extends RequestFormBase {

	private String feedback_id;
	private String chat_content;

	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}

	public void setChat_content(String chat_content) {
		this.chat_content = chat_content;
	}
}
