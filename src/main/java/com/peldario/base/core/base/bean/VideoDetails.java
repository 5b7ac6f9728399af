/*
 * Extends PeldarioVideo with the detail-screen payload: a comment list and total, a description,
 * related videos with a has-more flag, collection, download and praise flags, a price and praise
 * count held as strings, and a share link. Members are plain accessors with no derived values.
 * total_comment is stored apart from comment_list, so it need not equal the list's size.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 视频详情类
 *
 */
public class VideoDetails extends PeldarioVideo implements Serializable {

	private ArrayList<VideoComment> comment_list;
	private String video_description;
	private ArrayList<PeldarioVideo> related_video;
	/**
	 * Only records whether more related videos exist beyond related_video; it is not computed from
	 * that list.
	 */
	private boolean has_more_related;
	private int total_comment;
	private boolean is_collected;
	/**
	 * Price and praise count are strings, so any arithmetic needs parsing by the caller.
	 */
	private String price;
	private boolean is_download;
	private String share_url;
	private boolean is_praise;
	private String praise_count;
	
	public ArrayList<VideoComment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(ArrayList<VideoComment> comment_list) {
		this.comment_list = comment_list;
	}

	/**
	 * isCollected/setCollected and isIs_collected/setIs_collected below both read and write
	 * is_collected, so each pair sees changes made through the other.
	 */
	public boolean isCollected() {
		return is_collected;
	}

	public void setCollected(boolean is_collected) {
		this.is_collected = is_collected;
	}

	public String getVideo_description() {
		return video_description;
	}

	public void setVideo_description(String video_description) {
		this.video_description = video_description;
	}

	public ArrayList<PeldarioVideo> getRelated_video() {
		return related_video;
	}

	public void setRelated_video(ArrayList<PeldarioVideo> related_video) {
		this.related_video = related_video;
	}

	public boolean isHas_more_related() {
		return has_more_related;
	}

	public void setHas_more_related(boolean has_more_related) {
		this.has_more_related = has_more_related;
	}

	public int getTotal_comment() {
		return total_comment;
	}

	public void setTotal_comment(int total_comment) {
		this.total_comment = total_comment;
	}

	public boolean isIs_collected() {
		return is_collected;
	}

	public void setIs_collected(boolean is_collected) {
		this.is_collected = is_collected;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean isDownload() {
		return is_download;
	}

	public void setIs_download(boolean is_download) {
		this.is_download = is_download;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public boolean isPraise() {
		return is_praise;
	}

	public void setIsPraise(boolean is_praise) {
		this.is_praise = is_praise;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}
}
