/*
 * Serializable bag of share parameters: one title, link and image shared by every platform, plus a
 * separate description string for each target (WeChat chat, WeChat Moments, QQ, Qzone, Weibo and a
 * generic more option). The class only stores values. Nothing here picks a description per
 * platform or falls back to another field when one is null, so the code performing the share
 * decides which field to read. Every field is null until its setter is called.
 */
package com.peldario.base.core.base.bean;

import java.io.Serializable;

/**
 * Normal 类型分享
 *
 */
public class ShareContent implements Serializable {

	// 各平台共有
	private String shareTitle; // 标题
	private String shareUrl; // 链接
	/**
	 * Two image sources sit side by side, a network URL and a local absolute path; neither setter
	 * clears the other, so both can be set at once and the consumer must choose.
	 */
	private String shareImgUrl; // 图片网络url
	private String shareImgUri;// image 绝对路径
	private String shareWxDescription; // 微信描述
	private String shareQQDescription; // qq描述
	private String shareQzoneDescription; //qq空间描述
	private String shareWeiboDescription; // 微博描述
	private String shareMoreDescription;// 更多描述
	private String shareWxQaunDescription; //微信朋友圈描述
	
	public String getShareTitle() {
		return shareTitle;
	}
	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getShareImgUrl() {
		return shareImgUrl;
	}
	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}
	public String getShareImgUri() {
		return shareImgUri;
	}
	public void setShareImgUri(String shareImgUri) {
		this.shareImgUri = shareImgUri;
	}
	public String getShareWxDescription() {
		return shareWxDescription;
	}
	public void setShareWxDescription(String shareWxDescription) {
		this.shareWxDescription = shareWxDescription;
	}
	public String getShareQQDescription() {
		return shareQQDescription;
	}
	public void setShareQQDescription(String shareQQDescription) {
		this.shareQQDescription = shareQQDescription;
	}
	public String getShareQzoneDescription() {
		return shareQzoneDescription;
	}
	public void setShareQzoneDescription(String shareQzoneDescription) {
		this.shareQzoneDescription = shareQzoneDescription;
	}
	public String getShareWeiboDescription() {
		return shareWeiboDescription;
	}
	public void setShareWeiboDescription(String shareWeiboDescription) {
		this.shareWeiboDescription = shareWeiboDescription;
	}
	public String getShareMoreDescription() {
		return shareMoreDescription;
	}
	public void setShareMoreDescription(String shareMoreDescription) {
		this.shareMoreDescription = shareMoreDescription;
	}
	public String getShareWxQaunDescription() {
		return shareWxQaunDescription;
	}
	public void setShareWxQaunDescription(String shareWxQaunDescription) {
		this.shareWxQaunDescription = shareWxQaunDescription;
	}
	
}
