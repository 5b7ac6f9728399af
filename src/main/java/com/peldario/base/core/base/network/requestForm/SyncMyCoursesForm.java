/*
 * Carries the list of category ids for a course sync, and the setter stores the given list
 * directly.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 同步我的课程
 */
public class SyncMyCoursesForm extends RequestFormBase {

	private ArrayList<String> category_ids;

	public void setCategory_ids(ArrayList<String> category_ids) {
		this.category_ids = category_ids;
	}
}
