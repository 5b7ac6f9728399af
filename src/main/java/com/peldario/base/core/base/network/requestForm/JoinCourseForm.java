/*
 * Carries one category id naming the course to join, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 加入课程
 */
public class JoinCourseForm extends RequestFormBase {

	private String category_id;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
