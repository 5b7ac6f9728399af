/*
 * Carries a video id and a free_count integer for a play request; free_count stays 0 unless set.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 播放视频
 */
public class PlayVideoForm extends RequestFormBase {

	private String video_id;
	private int free_count;

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}

	public void setFree_count(int free_count) {
		this.free_count = free_count;
	}
}
