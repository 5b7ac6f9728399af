/*
 * Wraps an int success code and exposes it as a boolean.
 */
package com.peldario.base.core.base.network.response;

public class JoinCoursesResult {

    /**
     * 1 成功
     * 0 失败
     */
    private int is_success;

    /**
     * True only when the code is exactly 1. The name starts with a capital I, like the one in
     * AttentionUnitResult.
     */
    public boolean IsSuccess() {
        return is_success==1;
    }

    public void setSuccess(boolean success) {
        this.is_success = success?1 : 0;
    }

}
