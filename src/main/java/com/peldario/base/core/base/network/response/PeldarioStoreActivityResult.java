/*
 * Holds a list of PeldarioStoreActivity entries. The getter returns the list itself, which is null
 * until set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.PeldarioStoreActivity;

import java.util.ArrayList;

/**
 * 系列活动
 *
 */
public class PeldarioStoreActivityResult {
    private ArrayList<PeldarioStoreActivity> activity_list;

    public ArrayList<PeldarioStoreActivity> getActivity_list() {
        return activity_list;
    }

    public void setActivity_list(ArrayList<PeldarioStoreActivity> activity_list) {
        this.activity_list = activity_list;
    }
}
