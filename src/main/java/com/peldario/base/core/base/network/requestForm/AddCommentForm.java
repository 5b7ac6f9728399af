/*
 * Request parameters for posting a comment or a reply. Every field has only a setter.
 */
package com.peldario.base.core.base.network.requestForm;

/**
 * 写评论/回复评论
 */
public class AddCommentForm extends RequestFormBase {

	private String category_id;
	/**
	 * parent_id and reply_id say where a reply belongs; a new top-level comment can leave them
	 * unset.
	 */
	private String parent_id;
	private String reply_id;
	private String content;
	private String commentImage;
	/**
	 * Matches the time mark that VideoComment.getRealDate carries for replies.
	 */
	private String realDate;

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCommentImage(String commentImage) {
		this.commentImage = commentImage;
	}

	public void setRealDate(String realDate) {
		this.realDate = realDate;
	}
}
