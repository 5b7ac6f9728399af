/*
 * Wraps a LatestVideoData, so the video list is reached through getData().getVideo_list(), and
 * getData() returns null until set.
 */
package com.peldario.base.core.base.network.response;

public class GetLatestVideoResult {

    private LatestVideoData data;

    public LatestVideoData getData() {
        return data;
    }

    public void setData(LatestVideoData data) {
        this.data = data;
    }
}
