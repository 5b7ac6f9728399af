/*
 * Wraps the server's integer success flag for a problem report as a boolean, where only the value
 * 1 counts as success.
 */
package com.peldario.base.core.base.network.response;

public class SubmitVideoErrorResult {
    private int is_success;

    /**
     * 是否提交问题成功
     */
    public boolean isSuccess() {
        return is_success == 1;
    }

    public void setSuccess(boolean isSuccess) {
        this.is_success = isSuccess ? 1 : 0;
    }
}
