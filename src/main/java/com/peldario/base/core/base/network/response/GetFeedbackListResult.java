/*
 * Holds a list of Feedback entries. The getter hands out the list itself, which is null until set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.Feedback;

import java.util.ArrayList;

public class GetFeedbackListResult {
	private ArrayList<Feedback> feedback_list;

	public ArrayList<Feedback> getFeedback_list() {
		return feedback_list;
	}

	public void setFeedback_list(ArrayList<Feedback> feedback_list) {
		this.feedback_list = feedback_list;
	}
}
