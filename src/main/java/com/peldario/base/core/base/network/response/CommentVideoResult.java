/*
 * Holds a single long comment id, which is 0 until set.
 */
package com.peldario.base.core.base.network.response;

public class CommentVideoResult {

	private long CommentId;

	public long getCommentId(){
		return this.CommentId;
	}
	public void setCommentId(long commentId){
		this.CommentId=commentId;
	}
}
