/*
 * Carries a list of feedback ids, and the setter keeps the passed list itself rather than a copy.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 获取反馈列表
 */
public class GetFeedbackListForm extends RequestFormBase {

	private ArrayList<String> feedback_ids;

	public void setFeedback_ids(ArrayList<String> feedback_ids) {
		this.feedback_ids = feedback_ids;
	}
}
