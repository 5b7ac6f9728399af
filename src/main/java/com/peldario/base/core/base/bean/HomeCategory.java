/*
 * Category shown on the home screen: its id, name and subject name.
 */
package com.peldario.base.core.base.bean;

/**
 * 首页分类类
 *
 */
public class HomeCategory {

	private String category_id;
	private String category_name;
	private String subject_name;

	public String getCategoryId() {
		return category_id;
	}
	public String getCategoryName() {
		return category_name;
	}
	public String getSubject_name() {
		return subject_name;
	}
}
