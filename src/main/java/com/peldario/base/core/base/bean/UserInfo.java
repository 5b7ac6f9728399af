/*
 * Detailed user profile. Avatar, student number, masked email and mobile, and age are read-only
 * here. Nickname, sex, region, school, specialty and profession have setters, so those can be
 * changed in place.
 */
package com.peldario.base.core.base.bean;

/**
 * 用户详细资料
 *
 */
public class UserInfo {

	private String avatar;
	private String nickname;
	private String student_id;
	private String security_login_name;// 打码的邮箱
	/**
	 * The masked email comment above fits this mobile field too, since both come under "security".
	 */
	private String security_mobile;
	private String sex_info;// 男/女/保密
	/**
	 * An int, so it is 0 when the data has no age.
	 */
	private int age;
	private String region;
	private String school;
	private String specialty;
	private String profession;

	public String getAvatar() {
		return avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getStudent_id() {
		return student_id;
	}
	public String getSecurity_login_name() {
		return security_login_name;
	}
	public String getSecurity_mobile() {
		return security_mobile;
	}
	public String getSex_info() {
		return sex_info;
	}
	public void setSex_info(String sex_info) {
		this.sex_info = sex_info;
	}
	public int getAge() {
		return age;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public String getSpecialty() {
		return specialty;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	public String getProfession() {
		return profession;
	}
	public void setProfession(String profession) {
		this.profession = profession;
	}
}
