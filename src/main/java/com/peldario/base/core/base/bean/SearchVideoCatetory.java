/*
 * One subject group in the search results: subject id and name, a reported total and the videos
 * shown.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 搜索结果中的一个学科分组
 *
 */
public class SearchVideoCatetory implements Serializable {

	private String subject_id;
	private String subject_name;
	/**
	 * Comes from the server and is separate from the size of video_list.
	 */
	private int total_count;
	private ArrayList<PeldarioVideo> video_list;

	public String getSubject_id() {
		return subject_id;
	}
	public String getSubject_name() {
		return subject_name;
	}
	public int getTotal_count() {
		return total_count;
	}
	public ArrayList<PeldarioVideo> getVideo_list() {
		return video_list;
	}
}
