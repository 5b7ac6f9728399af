/*
 * Request to remove several favourite videos at once, given as a list of video ids.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 批量删除收藏
 */
public class DeleteCollectVideoForm extends RequestFormBase {

	private ArrayList<String> video_id_list;

	public void setVideo_id_list(ArrayList<String> video_id_list) {
		this.video_id_list = video_id_list;
	}
}
