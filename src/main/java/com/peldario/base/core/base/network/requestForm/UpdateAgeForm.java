/*
 * Carries a birthday string for the age update, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 修改年龄
 */
public class UpdateAgeForm extends RequestFormBase {

	private String birthday;

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
