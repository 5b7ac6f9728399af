/*
 * Request sent at app launch, carrying a list of feedback ids.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 启动应用
 */
public class AppLaunchForm extends RequestFormBase {

	private ArrayList<String> feedback_ids;

	public void setFeedback_ids(ArrayList<String> feedback_ids) {
		this.feedback_ids = feedback_ids;
	}
}
