/*
 * A store activity: title, description, one image for display and one for sharing, the activity
 * page URL and a separate share URL.
 */
package com.peldario.base.core.base.bean;

/**
 * 商城活动
 *
 */
public class PeldarioStoreActivity {

	private String activity_title;
	private String activity_desc;
	private String activity_display_image;
	private String activity_share_image;
	private String activity_url;
	private String share_url;

	public String getActivity_title() {
		return activity_title;
	}
	public String getActivity_desc() {
		return activity_desc;
	}
	public String getActivity_display_image() {
		return activity_display_image;
	}
	public String getActivity_share_image() {
		return activity_share_image;
	}
	public String getActivity_url() {
		return activity_url;
	}
	public String getShare_url() {
		return share_url;
	}
}
