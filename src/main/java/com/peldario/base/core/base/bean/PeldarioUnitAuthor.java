/*
 * The author (lecturer) of a unit: avatar, real name and description.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 单元作者（讲师）类
 *
 */
public class PeldarioUnitAuthor implements Serializable {

	private String avatar;
	private String realname;
	private String description;

	public String getAvatar() {
		return avatar;
	}
	public String getRealname() {
		return realname;
	}
	public String getDescription() {
		return description;
	}
}
