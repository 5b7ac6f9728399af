/*
 * Extends Unit with detail-page data: description, comment and praise counts, a validity number
 * and expiry string, a start-or-continue indicator with the video id to play, the viewer's
 * attention and praise flags, a knowledge list, an author and a share link. Every member is a
 * plain field with a getter and setter. No count is derived, so praise_count is not adjusted when
 * the praise flag changes and nothing ties any count to knowledge_list.
 */
package com.peldario.base.core.base.bean;

import java.util.ArrayList;

/**
 * 单元类
 *
 */
public class UnitDetail extends Unit {
	
	private String unit_description;
	private int comment_count;
	private int praise_count;
	private int validity;
	private String expired_time;
	private int start_or_continue;
	private String will_play_video_id;
	/**
	 * These two fields are exposed as isAttention/setAttention and isPraise/setPraise, so
	 * JavaBeans tools see properties named attention and praise, not the field names.
	 */
	private boolean IsAttention;
	private boolean IsPraise;
	private ArrayList<Knowledge> knowledge_list;
	private PeldarioUnitAuthor author;
	private String share_url;
	
	public String getUnit_description() {
		return unit_description;
	}
	public void setUnit_description(String unit_description) {
		this.unit_description = unit_description;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
	public int getValidity() {
		return validity;
	}
	public void setValidity(int validity) {
		this.validity = validity;
	}
	public String getExpired_time() {
		return expired_time;
	}
	public void setExpired_time(String expired_time) {
		this.expired_time = expired_time;
	}
	public int getStart_or_continue() {
		return start_or_continue;
	}
	public void setStart_or_continue(int start_or_continue) {
		this.start_or_continue = start_or_continue;
	}
	public String getWill_play_video_id() {
		return will_play_video_id;
	}
	public void setWill_play_video_id(String will_play_video_id) {
		this.will_play_video_id = will_play_video_id;
	}
	public boolean isAttention() {
		return IsAttention;
	}
	public void setAttention(boolean isAttention) {
		this.IsAttention = isAttention;
	}
	public boolean isPraise() {
		return IsPraise;
	}
	public void setPraise(boolean isPraise) {
		this.IsPraise = isPraise;
	}
	/**
	 * Returns the stored list reference itself, so a caller that adds or removes items changes
	 * this object's list; null until set.
	 */
	public ArrayList<Knowledge> getKnowledge_list() {
		return knowledge_list;
	}
	public void setKnowledge_list(ArrayList<Knowledge> knowledge_list) {
		this.knowledge_list = knowledge_list;
	}
	public PeldarioUnitAuthor getAuthor() {
		return author;
	}
	public void setAuthor(PeldarioUnitAuthor author) {
		this.author = author;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	
}
