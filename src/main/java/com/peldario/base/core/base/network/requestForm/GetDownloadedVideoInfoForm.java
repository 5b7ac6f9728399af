/*
 * Carries a list of video ids in one request, and the setter stores the list reference as given.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 获取已下载视频的信息
 */
public class GetDownloadedVideoInfoForm extends RequestFormBase {

	private ArrayList<String> video_ids;

	public void setVideo_ids(ArrayList<String> video_ids) {
		this.video_ids = video_ids;
	}
}
