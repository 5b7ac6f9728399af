/*
 * Reports an avatar upload: the new image URL, and an integer flag where only 1 reads as success
 * through isSuccess.
 */
package com.peldario.base.core.base.network.response;

public class UpdateAvatarResult {
    private String avatar_url;
    private int is_success;

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * 是否上传成功
     */
    public boolean isSuccess() {
        return is_success == 1;
    }

    public void setSuccess(boolean isSuccess) {
        this.is_success = isSuccess ? 1 : 0;
    }
}
