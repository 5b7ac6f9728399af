/*
 * Holds one list of PeldarioVideo entries. The getter returns that list, not a copy, and it is
 * null until set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.PeldarioVideo;

import java.util.ArrayList;

public class GetMyFatoriesListResult {

    private ArrayList<PeldarioVideo> VideoList;

    public ArrayList<PeldarioVideo> getVideoList() {
        return VideoList;
    }

    public void setVideoList(ArrayList<PeldarioVideo> videoList) {
        VideoList = videoList;
    }
}
