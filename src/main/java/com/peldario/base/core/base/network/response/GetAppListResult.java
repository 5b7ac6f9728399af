/*
 * Holds a list of PeldarioApp entries. The getter returns the list itself, which is null until
 * set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.PeldarioApp;

import java.util.ArrayList;

public class GetAppListResult {

	private ArrayList<PeldarioApp> app_list;

	public ArrayList<PeldarioApp> getApp_list() {
		return app_list;
	}

	public void setApp_list(ArrayList<PeldarioApp> app_list) {
		this.app_list = app_list;
	}
}
