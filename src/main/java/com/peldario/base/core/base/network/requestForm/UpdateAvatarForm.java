/*
 * Carries the new avatar image as one string, plus the base request fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 修改头像，avatar 为Base64的图片
 */
public class UpdateAvatarForm extends RequestFormBase {

	private String avatar;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
