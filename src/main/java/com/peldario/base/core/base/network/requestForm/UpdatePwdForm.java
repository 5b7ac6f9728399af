/*
 * Carries the old and the new password for a change request, each stored exactly as the caller
 * passes it.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 修改密码，都是MD5
 */
public class UpdatePwdForm extends RequestFormBase {

	private String old_password;
	private String n_password;

	public void setOld_password(String old_password) {
		this.old_password = old_password;
	}

	public void setN_password(String n_password) {
		this.n_password = n_password;
	}
}
