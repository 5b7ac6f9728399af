/*
 * A province from the region data, holding its name and its list of City entries.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省份（assets/region.json）
 *
 */
public class Province implements Serializable {

	private String province_name;
	private ArrayList<City> city_list;

	public String getProvinceName() {
		return province_name;
	}
	public ArrayList<City> getCityList() {
		return city_list;
	}
}
