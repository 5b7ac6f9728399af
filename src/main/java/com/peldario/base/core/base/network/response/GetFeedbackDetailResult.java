/*
 * Holds a feedback's content and date as strings, together with its chat list; getChats_list hands
 * back the stored list itself, so every caller shares one instance.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.FeedbackChat;

import java.util.ArrayList;

/**
 * 反馈详情：反馈内容和对话列表
 */
public class GetFeedbackDetailResult {
	private String feedback_content;
	private String feedback_date;
	private ArrayList<FeedbackChat> chats_list;

	public String getFeedback_content() {
		return feedback_content;
	}

	public String getFeedback_date() {
		return feedback_date;
	}

	public ArrayList<FeedbackChat> getChats_list() {
		return chats_list;
	}
}
