/*
 * Holds a list of Banner entries in a field named video_list.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.Banner;

import java.util.ArrayList;

public class BannerListData {
    private ArrayList<Banner> video_list;

    /**
     * Returns the stored list itself, so caller edits reach this object. It is null until set.
     */
    public ArrayList<Banner> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<Banner> video_list) {
        this.video_list = video_list;
    }
}
