/*
 * Request to add or remove a favourite video, identified by one video id.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 收藏/取消收藏视频
 */
public class CollectVideoForm extends RequestFormBase {

	private String video_id;

	public String getVideo_id() {
		return video_id;
	}

	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
}
