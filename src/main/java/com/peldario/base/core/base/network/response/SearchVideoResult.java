/*
 * Holds the search-result categories parsed from a response; Gson fills subject_list by matching
 * the JSON key to the field name.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.SearchVideoCatetory;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchVideoResult implements Serializable{

    private ArrayList<SearchVideoCatetory> subject_list;

    public ArrayList<SearchVideoCatetory> getSubject_list() {
        return subject_list;
    }

    public void setSubject_list(ArrayList<SearchVideoCatetory> subject_list) {
        this.subject_list = subject_list;
    }
}
