/*
 * Pairs a list of HomeCategory entries with a subscription flag. Both values are stored and
 * returned unchanged through camelCase accessors over snake_case fields.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.HomeCategory;

import java.util.ArrayList;

/**
 * 首页分类结果
 */
public class GetHomeCategoryListResult {
	private ArrayList<HomeCategory> category_list;
	private boolean has_subscription;
	
	public ArrayList<HomeCategory> getCategoryList() {
		return category_list;
	}
	public void setCategoryList(ArrayList<HomeCategory> category_list) {
		this.category_list = category_list;
	}
	/**
	 * False when never set, so a missing value reads the same as no subscription.
	 */
	public boolean isHasSubscription() {
		return has_subscription;
	}
	public void setHasSubscription(boolean has_subscription) {
		this.has_subscription = has_subscription;
	}
	
}
