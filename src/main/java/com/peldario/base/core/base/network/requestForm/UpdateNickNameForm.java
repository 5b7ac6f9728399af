/*
 * Carries the new nickname, which a getter can read back after it is set.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 修改昵称
 */
public class UpdateNickNameForm extends RequestFormBase {

	private String nickname;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
