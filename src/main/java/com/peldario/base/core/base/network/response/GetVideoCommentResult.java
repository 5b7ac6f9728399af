/*
 * Holds a list of VideoComment entries. The getter returns the list itself, which is null until
 * set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.VideoComment;

import java.util.ArrayList;

public class GetVideoCommentResult {

	private ArrayList<VideoComment> comment_list;

	public ArrayList<VideoComment> getCommentList() {
		return comment_list;
	}

	public void setCommentList(ArrayList<VideoComment> commentList) {
		this.comment_list = commentList;
	}
}
