/*
 * Holds one list of PeldarioVideo entries in the field VideoList. The getter returns that list
 * itself, which is null until set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.PeldarioVideo;

import java.util.ArrayList;

public class GetInterrelatedVideoResult {
        private ArrayList<PeldarioVideo>VideoList;

    public ArrayList<PeldarioVideo> getVideoList() {
        return VideoList;
    }

    public void setVideoList(ArrayList<PeldarioVideo> videoList) {
        VideoList = videoList;
    }
}
