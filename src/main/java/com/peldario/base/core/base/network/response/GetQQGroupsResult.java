/*
 * Holds a list of QQGroup entries. The getter returns the list itself, which is null until set.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.QQGroup;

import java.util.ArrayList;

public class GetQQGroupsResult {
    private ArrayList<QQGroup> qq_groups;

    public ArrayList<QQGroup> getQq_groups() {
        return qq_groups;
    }

    public void setQq_groups(ArrayList<QQGroup> qq_groups) {
        this.qq_groups = qq_groups;
    }
}
