/*
 * Carries the outcome of a comment submission: an int success code read as a boolean, a balance
 * kept as a String, an int amount and a list of VideoComment entries. The accessors only store and
 * return these values and derive nothing.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.VideoComment;

import java.util.ArrayList;

public class AddCommentResult {
    private int is_success;
    private String balance;
    private int amount;
    private ArrayList<VideoComment> comment_list;

    /**
     * True only when is_success is exactly 1. The default 0 and any other stored value, such as 2,
     * read as false.
     */
    public boolean isSuccess() {
        return is_success == 1;
    }

    public void setSuccess(boolean success) {
        is_success = success ? 1 : 0;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits by the caller change this
     * object. It is null until set.
     */
    public ArrayList<VideoComment> getCommentList() {
        return comment_list;
    }

    public void setCommentList(ArrayList<VideoComment> commentList) {
        this.comment_list = commentList;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
