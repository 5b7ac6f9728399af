/*
 * Carries a third-party login: a token plus an avatar and nickname, with login_type and sex as
 * ints. Both ints stay 0 until set, and no field has a getter.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 第三方登录，login_type 1 QQ 2 微信
 */
public class ThirdpartLoginForm extends RequestFormBase {

	private String avatar;
	private String login_token;
	private String nickname;
	private int login_type;
	private int sex;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
