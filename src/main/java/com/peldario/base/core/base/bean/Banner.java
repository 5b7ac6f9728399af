package com.peldario.base.core.base.bean;

/**
 * 
 * 首页banner类
 *
 */
public class Banner extends PeldarioVideo {

	public boolean isActivity() {
		return is_activity;
	}
	public void setIsActivity(boolean is_activity) {
		this.is_activity = is_activity;
	}
	public String getActivityUrl() {
		return activity_url;
	}
	public void setActivityUrl(String activity_url) {
		this.activity_url = activity_url;
	}
	public String getVideo_desc() {
		return video_desc;
	}
	public void setVideo_desc(String video_desc) {
		this.video_desc = video_desc;
	}
	/**
	 * Banner adds an activity flag, its URL and a description on top of the PeldarioVideo fields.
	 */
	private boolean is_activity; 
	private String activity_url;
	private String video_desc;
}
