/*
 * One entry in the app family list: name, description, logo, package name and download URL.
 */
package com.peldario.base.core.base.bean;

/**
 * 应用家族中的应用
 *
 */
public class PeldarioApp {

	private String app_name;
	private String app_description;
	private String app_logo;
	private String skip_code;// 包名
	private String download_url;

	public String getApp_name() {
		return app_name;
	}
	public String getApp_description() {
		return app_description;
	}
	public String getApp_logo() {
		return app_logo;
	}
	public String getSkip_code() {
		return skip_code;
	}
	public String getDownload_url() {
		return download_url;
	}
}
