/*
 * Carries the one video id whose detail is requested, plus the base fields.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取视频详情
 */
public class GetVideoDetailForm extends RequestFormBase {

	private String videoId;

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
