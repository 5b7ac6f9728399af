/*
 * Holds the values returned at app launch: a launch image string, balance and amount, user level,
 * free count, a VIP flag, a new-feedback-reply flag, and a validity timestamp with its own flag.
 * Each value is only stored and returned, and no accessor checks or combines them.
 */
package com.peldario.base.core.base.network.response;

public class AppLaunchResult {
    private String launch_image;
    private String balance;
    private int amount;
    private int user_level;
    private int free_count;
    private boolean is_vip;
    private boolean feedback_has_new_reply;

    /**
     * Stored as a long. When never set, the numeric fields here default to 0 and the booleans to
     * false.
     */
    private long validity_timestamp;
    private boolean is_validity;

    public String getLaunch_image() {
        return launch_image;
    }

    public void setLaunch_image(String launch_image) {
        this.launch_image = launch_image;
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

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public int getFree_count() {
        return free_count;
    }

    public void setFree_count(int free_count) {
        this.free_count = free_count;
    }

    public boolean isVip() {
        return is_vip;
    }

    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public boolean isFeedback_has_new_reply() {
        return feedback_has_new_reply;
    }

    public void setFeedback_has_new_reply(boolean feedback_has_new_reply) {
        this.feedback_has_new_reply = feedback_has_new_reply;
    }

    public long getValidity_timestamp() {
        return validity_timestamp;
    }

    public void setValidity_timestamp(long validity_timestamp) {
        this.validity_timestamp = validity_timestamp;
    }

    /**
     * Reads is_validity, but the accessor pair is spelled is_validty, so callers must use that
     * spelling.
     */
    public boolean isIs_validty() {
        return is_validity;
    }

    public void setIs_validty(boolean is_validty) {
        this.is_validity = is_validty;
    }
}
