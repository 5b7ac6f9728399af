/*
 * Carries one video id for the praise request, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 赞视频
 */
public class PraiseVideoForm extends RequestFormBase {

	private String video_id;

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
}
