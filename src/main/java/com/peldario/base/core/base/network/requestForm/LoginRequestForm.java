/*
 * Carries a login name, which can be read back, and a password that can only be set; LoginActivity
 * trims the name and turns a full-width at sign into @ before filling it.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 登录，password 为MD5
 */
public class LoginRequestForm extends RequestFormBase {

	private String loginName;
	private String password;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
