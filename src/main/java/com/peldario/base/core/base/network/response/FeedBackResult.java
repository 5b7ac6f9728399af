/*
 * Pairs an int success code, read as a boolean, with a feedback id string.
 */
package com.peldario.base.core.base.network.response;

public class FeedBackResult {

    /**
     * 1 成功
     * 0 失败
     */
    private int is_success;
    /**
     * A String that is null until set. It is independent of the success flag, so a success may
     * still come with no id.
     */
    private String feedback_id;

    /**
     * True only when the stored code is exactly 1.
     */
    public boolean isSuccess() {
        return is_success == 1;
    }

    public void setSuccess(boolean success) {
        this.is_success = success ? 1 : 0;
    }

    public String getFeedback_id() {
        return feedback_id;
    }

    public void setFeedback_id(String feedback_id) {
        this.feedback_id = feedback_id;
    }
}
