package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.download.DownLoadVideo;

import java.util.ArrayList;

public class GetDownloadedVideoInfoResult {
    /**
     * Elements are DownLoadVideo objects from the download package, not PeldarioVideo as in other
     * results.
     */
    private ArrayList<DownLoadVideo> video_list;

    public ArrayList<DownLoadVideo> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<DownLoadVideo> video_list) {
        this.video_list = video_list;
    }
}
