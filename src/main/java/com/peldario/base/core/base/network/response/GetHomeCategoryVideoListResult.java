/*
 * Pairs a category id string with its list of PeldarioVideo entries. The accessors are camelCase
 * while the fields are snake_case.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.PeldarioVideo;

import java.util.ArrayList;

public class GetHomeCategoryVideoListResult {
	private String category_id;
	private ArrayList<PeldarioVideo> video_list;
	
	public String getCategoryId() {
		return category_id;
	}
	public void setCategoryId(String category_id) {
		this.category_id = category_id;
	}
	public ArrayList<PeldarioVideo> getVideoList() {
		return video_list;
	}
	public void setVideoList(ArrayList<PeldarioVideo> video_list) {
		this.video_list = video_list;
	}
	
}
