/*
 * Carries the list of video ids for a history sync, and the setter stores the given list as is.
 */
package com.peldario.base.core.base.network.requestForm;

import java.util.ArrayList;

/**
 * 同步观看记录
 */
public class SyncHistoryRequestForm extends RequestFormBase {

	private ArrayList<String> video_ids;

	public void setVideo_ids(ArrayList<String> video_ids) {
		this.video_ids = video_ids;
	}
}
