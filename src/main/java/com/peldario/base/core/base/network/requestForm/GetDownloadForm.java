/*
 * Carries a video id and the current URL for a download address request, each set through its own
 * setter.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取下载地址
 */
public class GetDownloadForm extends RequestFormBase {

	private String video_id;
	private String current_url;

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setCurrent_url(String current_url) {
		this.current_url = current_url;
	}
}
