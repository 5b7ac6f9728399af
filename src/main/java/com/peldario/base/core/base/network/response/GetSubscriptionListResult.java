/*
 * Holds a list of Subject4Subscription entries and a list of id strings, and the class is marked
 * Serializable. The two lists are stored separately, and no code here matches ids to subjects.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.Subject4Subscription;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization also writes both lists, so every Subject4Subscription element must itself be
 * serializable. With no serialVersionUID declared, changing the fields changes the computed id,
 * and forms saved earlier will not read back.
 */
public class GetSubscriptionListResult implements Serializable {
	private ArrayList<Subject4Subscription> subject_list;
	private ArrayList<String> subscription_ids;

	public ArrayList<Subject4Subscription> getSubjectList() {
		return subject_list;
	}

	public void setSubjectList(ArrayList<Subject4Subscription> subject_list) {
		this.subject_list = subject_list;
	}

	public ArrayList<String> getSubscriptionIds() {
		return subscription_ids;
	}

	public void setSubscriptionIds(ArrayList<String> subscription_ids) {
		this.subscription_ids = subscription_ids;
	}
}
