/*
 * One message in a feedback thread. chat_type tells the user's own messages apart from support
 * replies.
 */
package com.peldario.base.core.base.bean;

/**
 * 反馈详情中的一条对话
 *
 */
public class FeedbackChat {

	private int chat_type;// 0 用户自己，其他为客服回复
	private String chat_content;
	private String chat_date;

	public int getChat_type() {
		return chat_type;
	}
	public String getChat_content() {
		return chat_content;
	}
	public String getChat_date() {
		return chat_date;
	}
}
