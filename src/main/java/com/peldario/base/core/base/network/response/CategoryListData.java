/*
 * Holds a list of Category entries, which is null until setCategory_list is called.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.Category;

import java.util.ArrayList;

public class CategoryListData {
    private ArrayList<Category> category_list;

    /**
     * Hands out the list itself, not a copy.
     */
    public ArrayList<Category> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(ArrayList<Category> category_list) {
        this.category_list = category_list;
    }
}
