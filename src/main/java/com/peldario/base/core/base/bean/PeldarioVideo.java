/*
 * Video data shared with Banner, VideoDetails and DownLoadVideo. It holds ids, titles, subject and
 * unit details, play stats and size. Some fields also describe a news item, depending on type.
 * Most fields have setters, but author_name, type, the news fields, length, size and is_free are
 * read-only here. clone gives subclasses a field-by-field copy.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * 视频类，Banner、VideoDetails 和 DownLoadVideo 的父类
 *
 */
public class PeldarioVideo implements Serializable, Cloneable {

	private String video_id;
	private String video_title;
	private String video_image;
	private String subject_id;
	private String subject_name;
	private String subject_color;// 不带#的6位颜色
	private String unit_id;
	private String unit_name;
	private String grade_name;
	/**
	 * A long, so very large play counts do not overflow.
	 */
	private long play_count;
	private String youku_id;
	private String author_name;
	private int type;// 1 视频 2 资讯
	/**
	 * news_id, news_desc and news_link sit beside the video fields; type tells which kind of entry
	 * this is.
	 */
	private String news_id;
	private String news_desc;
	private String news_link;
	/**
	 * Seconds, while video_size below is in bytes.
	 */
	private int video_length;// 秒
	private int video_size;// 字节
	/**
	 * Read through isIs_free, with no setter.
	 */
	private boolean is_free;

	public String getVideoId() {
		return video_id;
	}
	public void setVideoId(String video_id) {
		this.video_id = video_id;
	}
	public String getVideo_title() {
		return video_title;
	}
	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}
	public String getVideo_image() {
		return video_image;
	}
	public void setVideo_image(String video_image) {
		this.video_image = video_image;
	}
	public String getSubject_id() {
		return subject_id;
	}
	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}
	public String getSubject_name() {
		return subject_name;
	}
	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
	}
	public String getSubject_color() {
		return subject_color;
	}
	public void setSubject_color(String subject_color) {
		this.subject_color = subject_color;
	}
	public String getUnit_id() {
		return unit_id;
	}
	public void setUnit_id(String unit_id) {
		this.unit_id = unit_id;
	}
	public String getUnit_name() {
		return unit_name;
	}
	public void setUnit_name(String unit_name) {
		this.unit_name = unit_name;
	}
	public String getGrade_name() {
		return grade_name;
	}
	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}
	public long getPlay_count() {
		return play_count;
	}
	public void setPlay_count(long play_count) {
		this.play_count = play_count;
	}
	public String getYouku_id() {
		return youku_id;
	}
	public void setYouku_id(String youku_id) {
		this.youku_id = youku_id;
	}
	public String getAuthor_name() {
		return author_name;
	}
	public int getType() {
		return type;
	}
	public String getNews_id() {
		return news_id;
	}
	public String getNews_desc() {
		return news_desc;
	}
	public String getNews_link() {
		return news_link;
	}
	public int getVideo_length() {
		return video_length;
	}
	public int getVideo_size() {
		return video_size;
	}
	public boolean isIs_free() {
		return is_free;
	}

	/**
	 * 浅拷贝，字段都是不可变类型
	 */
	@Override
	public Object clone() {
		// super.clone cannot throw here because the class implements Cloneable. The copy keeps its
		// runtime class, so cloning a DownLoadVideo yields a DownLoadVideo with its own fields
		// copied too.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Only reachable if Cloneable were removed, so the failure is rethrown as an unchecked
			// error.
			throw new AssertionError(e);
		}
	}
}
