package com.peldario.base.core.base.network.response;

/**
 * Holds the reply to a feedback message: a chat id and chat date as strings, plus an int success
 * code read as a boolean.
 */
public class ReplyFeedbackResult {

    private String chat_id;
    /**
     * A String stored as given, with no date parsing in this class.
     */
    private String chat_date;
    /**
     * 1 成功
     * 0 失败
     */
    private int is_success;

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getChat_date() {
        return chat_date;
    }

    public void setChat_date(String chat_date) {
        this.chat_date = chat_date;
    }

    /**
     * True only for a stored 1. The default 0 and any other code read as false.
     */
    public boolean isSuccess() {
        return is_success == 1;
    }

    public void setSuccess(boolean success) {
        this.is_success = success ? 1 : 0;
    }

}
