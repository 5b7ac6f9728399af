/*
 * A category read from server data: its id, name, display colour, depth level, whether deeper
 * levels exist, and the units listed under it.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分类类
 *
 */
public class Category implements Serializable {

	private String category_id;
	private String category_name;
	private String category_color;// 不带#的6位颜色
	private int level;
	private boolean has_next_level;
	/**
	 * May be null when the data carries no unit list.
	 */
	private ArrayList<Unit> unit_list;

	public String getCategory_id() {
		return category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public String getCategory_color() {
		return category_color;
	}
	public int getLevel() {
		return level;
	}
	public boolean isHas_next_level() {
		return has_next_level;
	}
	public ArrayList<Unit> getUnit_list() {
		return unit_list;
	}
}
