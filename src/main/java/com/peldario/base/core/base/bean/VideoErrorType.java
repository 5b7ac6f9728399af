/*
 * A video error-report type: its numeric id and display name.
 */
package com.peldario.base.core.base.bean;

/**
 * 视频纠错类型
 *
 */
public class VideoErrorType {

	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
