/*
 * Updates one profile column per request: column_name picks the column, and value holds its new
 * text, which can be read back after setting.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 修改用户资料，column_name 为 sex/school/profession/specialty/region
 */
public class UpdateUserInfoForm extends RequestFormBase {

	private String column_name;
	private String value;

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
