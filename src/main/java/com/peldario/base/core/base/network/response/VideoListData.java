/*
 * Holds the video list from a response, filled by Gson from the video_list key; the list is null
 * if that key is missing.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.PeldarioVideo;

import java.util.ArrayList;

public class VideoListData {
    private ArrayList<PeldarioVideo> video_list;

    public ArrayList<PeldarioVideo> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<PeldarioVideo> video_list) {
        this.video_list = video_list;
    }
}
