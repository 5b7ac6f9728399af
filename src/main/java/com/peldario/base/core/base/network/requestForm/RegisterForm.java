/*
 * Carries a new account's login name, which can be read back through a getter, and its password,
 * which can only be set.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 注册，password 为MD5
 */
public class RegisterForm extends RequestFormBase {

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
