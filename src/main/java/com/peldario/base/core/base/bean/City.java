/*
 * A city entry from the region data; each Province holds a list of these.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 城市（assets/region.json）
 *
 */
public class City implements Serializable {

	private String city_id;
	private String city_name;

	public String getCityId() {
		return city_id;
	}
	public String getCityName() {
		return city_name;
	}
}
