/*
 * A grade inside a subject in subscription management.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 订阅管理中的年级
 *
 */
public class Grade implements Serializable {

	private String grade_id;
	private String grade_name;
	private boolean subscription;// 是否已订阅

	public String getGradeId() {
		return grade_id;
	}
	public String getGradeName() {
		return grade_name;
	}
	public boolean isSubscription() {
		return subscription;
	}
	/**
	 * The only setter here, so the subscription flag can be toggled locally without rebuilding the
	 * object.
	 */
	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}
}
