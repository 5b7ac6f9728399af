/*
 * Request to delete watch history, carrying the list of video ids to remove.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 删除观看记录
 */
public class ClearHistoryForm extends RequestFormBase {

	private ArrayList<String> video_id_list;

	public ArrayList<String> getVideo_id_list() {
		return video_id_list;
	}

	public void setVideo_id_list(ArrayList<String> video_id_list) {
		this.video_id_list = video_id_list;
	}
}
