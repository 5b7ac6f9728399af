/*
 * Holds one VideoComment, which is null until setComment is called.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.VideoComment;

public class GetCommentDetailResult {
    private VideoComment comment;

    public VideoComment getComment() {
        return comment;
    }

    public void setComment(VideoComment comment) {
        this.comment = comment;
    }
}
