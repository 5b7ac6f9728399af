/*
 * Carries one video id, for which related videos are requested.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 获取相关视频
 */
public class GetRelatedVideoForm extends RequestFormBase {

	private String videoId;

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
