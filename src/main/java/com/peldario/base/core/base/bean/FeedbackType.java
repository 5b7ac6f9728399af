/*
 * A feedback category: its numeric id and display name.
 */
package com.peldario.base.core.base.bean;

/**
 * 反馈类型
 *
 */
public class FeedbackType {

	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
