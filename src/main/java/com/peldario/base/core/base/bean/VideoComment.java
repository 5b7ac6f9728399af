/*
 * A comment on a video. It holds id, text, date, optional image with thumbnail, reply count,
 * nested replies, the author, the user replied to, and the time mark needed to reply.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 评论类
 *
 */
public class VideoComment implements Serializable {

	private String comment_id;
	private String content;
	private String comment_date;
	private String image;// 评论图片url
	private String thumbnail;// 缩略图url
	/**
	 * Reported by the server, separate from the size of sub_comment.
	 */
	private int reply_count;
	/**
	 * Replies use this same class, so a thread can nest.
	 */
	private ArrayList<VideoComment> sub_comment;
	/**
	 * 回复时传回服务器的时间标记
	 */
	private String real_date;
	private User comment_user;
	private User reply_user;// 被回复的用户，可能为空

	public String getComment_id() {
		return comment_id;
	}
	public String getContent() {
		return content;
	}
	public String getComment_date() {
		return comment_date;
	}
	public String getImage() {
		return image;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public int getReply_count() {
		return reply_count;
	}
	public ArrayList<VideoComment> getSub_comment() {
		return sub_comment;
	}
	public String getRealDate() {
		return real_date;
	}
	public User getComment_user() {
		return comment_user;
	}
	public User getReply_user() {
		return reply_user;
	}
}
