package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 保存订阅的年级
 */
public class SaveSubscriptionForm extends RequestFormBase {

	private ArrayList<String> subscriptionIds;

	/**
	 * The list passed in is stored, not copied, so later changes to it show up in the form.
	 */
	public void setSubscriptionIds(ArrayList<String> subscriptionIds) {
		this.subscriptionIds = subscriptionIds;
	}
}
