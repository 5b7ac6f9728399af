/*
 * Server answer to a video download request. It holds the file URL and size together with the
 * subject, unit, grade and ordering details of the video, plus the user's balance.
 */
package com.peldario.base.core.base.bean;

/**
 * 视频下载地址
 *
 */
public class GetDownload {

	private String download_url;
	private int video_size;// 字节
	/**
	 * Kept as a string, exactly as the server sent it.
	 */
	private String balance;
	private String subject_id;
	private String subject_name;
	private String unit_id;
	private String unit_name;
	private String grade_name;
	private int orderby;

	public String getDownload_url() {
		return download_url;
	}
	public int getVideo_size() {
		return video_size;
	}
	public String getBalance() {
		return balance;
	}
	public String getSubject_id() {
		return subject_id;
	}
	public String getSubject_name() {
		return subject_name;
	}
	public String getUnit_id() {
		return unit_id;
	}
	public String getUnit_name() {
		return unit_name;
	}
	public String getGrade_name() {
		return grade_name;
	}
	public int getOrderby() {
		return orderby;
	}
}
