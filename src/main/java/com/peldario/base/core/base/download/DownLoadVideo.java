/*
 * A download task that extends the video data with URL, sort order, total and downloaded bytes,
 * state, local path and a time value. Equality and hashing depend only on the video id, so list
 * contains and remove calls match tasks by video.
 */
package com.peldario.base.core.base.download;

import com.peldario.base.core.base.bean.PeldarioVideo;

import java.io.Serializable;

/**
 * 视频下载任务，对应数据库表downvideo的一行。
 * state: 101 下载中，102 等待中，103 已完成，104/105 暂停
 */
public class DownLoadVideo extends PeldarioVideo implements Serializable {

	private String videoUrl;
	private int orderby;
	/**
	 * 视频总字节数
	 */
	private int videoSize;
	/**
	 * 已下载字节数
	 */
	private int downSize;
	/**
	 * Uses the state codes listed in the class comment.
	 */
	private int state;
	/**
	 * 本地文件路径
	 */
	private String path;
	/**
	 * A long value with no unit shown here.
	 */
	private long time;

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getOrderby() {
		return orderby;
	}

	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}

	public int getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}

	public int getDownSize() {
		return downSize;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * 同一视频id即同一下载任务（选择列表的contains/remove依此判断）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownLoadVideo)) {
			return false;
		}
		String videoId = getVideoId();
		// A null id only equals the same instance, so two tasks without ids never match.
		return videoId != null && videoId.equals(((DownLoadVideo) o).getVideoId());
	}

	@Override
	public int hashCode() {
		String videoId = getVideoId();
		// A null id hashes to 0, which keeps hashCode consistent with equals.
		return videoId == null ? 0 : videoId.hashCode();
	}
}
