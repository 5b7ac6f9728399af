/*
 * Reports a problem with one video: its id, an integer error type that stays 0 until set, and
 * free-text error content.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 视频纠错
 */
public class SubmitVideoErrorForm extends RequestFormBase {

	private String video_id;
	private int error_type;
	private String error_content;

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setError_type(int error_type) {
		this.error_type = error_type;
	}

	public void setError_content(String error_content) {
		this.error_content = error_content;
	}
}
