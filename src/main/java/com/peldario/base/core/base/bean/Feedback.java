/*
 * Serializable holder for one feedback entry: its id, text, type name, date and a new-reply flag.
 * Each field has a plain getter and setter with no validation or defaults, so every value is null
 * or false until set. The date is kept as a String, so any parsing or formatting happens outside
 * this class.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 反馈类
 *
 */
public class Feedback implements Serializable{

	private String feedback_id;// 反馈的id
	private String feedback_content;// 反馈的内容
	private String feedback_type_name;// 反馈类型的名称
	private String feedback_date;// 反馈时间
	private boolean has_new_reply;// 是新回复则显示
	
	public String getFeedback_id() {
		return feedback_id;
	}
	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}
	public String getFeedback_content() {
		return feedback_content;
	}
	public void setFeedback_content(String feedback_content) {
		this.feedback_content = feedback_content;
	}
	public String getFeedback_type_name() {
		return feedback_type_name;
	}
	public void setFeedback_type_name(String feedback_type_name) {
		this.feedback_type_name = feedback_type_name;
	}
	public String getFeedback_date() {
		return feedback_date;
	}
	public void setFeedback_date(String feedback_date) {
		this.feedback_date = feedback_date;
	}
	public boolean isHas_new_reply() {
		return has_new_reply;
	}
	public void setHas_new_reply(boolean has_new_reply) {
		this.has_new_reply = has_new_reply;
	}
	
}
