/*
 * Serializable record of one group entry, held entirely as strings: a combined groups field, a
 * separate name and number, a status and two platform keys, one read on iOS and one on Android.
 * All members are plain accessors, so nothing keeps qq_groups in step with group_name and
 * group_code. Code that changes one must update the others itself.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * qq群的类
 *
 */
public class QQGroup implements Serializable{

	private String qq_groups; // 群的名称（包括群名称和群号）
	private String group_name; // 群的名称
	private String group_code; // 群的号码
	private String status;// 群的状态
	private String group_key_ios;
	private String group_key_android;
	
	public String getQq_groups() {
		return qq_groups;
	}
	public void setQq_groups(String qq_groups) {
		this.qq_groups = qq_groups;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_code() {
		return group_code;
	}
	public void setGroup_code(String group_code) {
		this.group_code = group_code;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getGroup_key_ios() {
		return group_key_ios;
	}
	public void setGroup_key_ios(String group_key_ios) {
		this.group_key_ios = group_key_ios;
	}
	public String getGroup_key_android() {
		return group_key_android;
	}
	public void setGroup_key_android(String group_key_android) {
		this.group_key_android = group_key_android;
	}
	
}
