/*
 * A knowledge point: its name and the videos filed under it.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 知识点类
 *
 */
public class Knowledge implements Serializable {

	private String knowledge_name;
	private ArrayList<PeldarioVideo> video_list;

	public String getKnowledge_name() {
		return knowledge_name;
	}
	public ArrayList<PeldarioVideo> getVideo_list() {
		return video_list;
	}
}
