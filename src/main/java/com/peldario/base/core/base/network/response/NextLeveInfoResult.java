/*
 * Holds a list of PeldarioVideo entries and a list of Category entries, side by side. The getters
 * and setters read and replace each list whole.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.base.bean.PeldarioVideo;

import java.util.ArrayList;

public class NextLeveInfoResult {
    /**
     * These fields have no access modifier, so other classes in the same package can read or
     * replace them directly without the setters.
     */
    ArrayList<PeldarioVideo> VideoList;
    ArrayList<Category> CategoryList;

    public ArrayList<Category> getCategoryList() {
        return CategoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        CategoryList = categoryList;
    }

    public ArrayList<PeldarioVideo> getVideoList() {
        return VideoList;
    }

    public void setVideoList(ArrayList<PeldarioVideo> videoList) {
        VideoList = videoList;
    }
}
