/*
 * A unit (course), the parent of UnitDetail. It holds id, name, image, colour, teacher, discount,
 * the two prices and whether the user has bought it. Id, name and purchased have setters;
 * everything else is read-only.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 单元（课程）类，UnitDetail 的父类
 *
 */
public class Unit implements Serializable {

	private String unit_id;
	private String unit_name;
	private String unit_image;
	private String subject_color;
	private String teacher_name;
	private int discount;// 100 表示没有折扣
	/**
	 * Both prices are strings as sent by the server.
	 */
	private String actual_price;
	private String origin_price;
	private boolean purchased;

	public String getUnit_id() {
		return unit_id;
	}
	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}
	public String getUnit_name() {
		return unit_name;
	}
	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}
	public String getUnit_image() {
		return unit_image;
	}
	public String getSubject_color() {
		return subject_color;
	}
	public String getTeacher_name() {
		return teacher_name;
	}
	public int getDiscount() {
		return discount;
	}
	public String getActual_price() {
		return actual_price;
	}
	public String getOrigin_price() {
		return origin_price;
	}
	public boolean isPurchased() {
		return purchased;
	}
	/**
	 * Lets the purchased flag be updated in place.
	 */
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
}
