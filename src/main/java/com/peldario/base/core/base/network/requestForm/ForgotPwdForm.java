/*
 * Carries only the login name for a password reset, plus the inherited base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 忘记密码
 */
public class ForgotPwdForm extends RequestFormBase {

	private String login_name;

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
}
