/*
 * A user as returned by login or registration, and as the author of a comment. It holds id,
 * nickname, avatar, coupon balance, level, VIP flag and student number. Every field except amount
 * has a setter, so the object can be updated in place.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 用户类（登录、注册返回，也是评论的作者）
 *
 */
public class User implements Serializable {

	private String user_id;
	private String nickname;
	private String avatar;
	private String balance;// 芝士券余额
	private int level;
	private boolean is_vip;
	private String student_id;// 芝士号
	/**
	 * Read-only: the coupons granted by this one response, not a running total.
	 */
	private int amount;// 本次奖励的芝士券

	public String getUserId() {
		return user_id;
	}
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * Backed by the JSON field is_vip.
	 */
	public boolean isVip() {
		return is_vip;
	}
	public void setIsVip(boolean is_vip) {
		this.is_vip = is_vip;
	}
	public String getStudent_id() {
		return student_id;
	}
	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}
	public int getAmount() {
		return amount;
	}
}
