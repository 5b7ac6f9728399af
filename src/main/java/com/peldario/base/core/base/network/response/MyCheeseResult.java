/*
 * Holds account state in one object: check-in info and status, a balance and today's gain as
 * strings, VIP flag, validity and countdown, three product codes, a rules string, a share count,
 * three reward amounts, and launch and comment flags. Every accessor only stores or returns its
 * field, and none checks that the values agree with each other. For example, is_vip and validity
 * are set on their own.
 */
package com.peldario.base.core.base.network.response;

public class MyCheeseResult {

    /**
     * The text values here are Strings and stay null until set, so callers reading balance or
     * today_get as numbers must handle null.
     */
    private String checkin_info;
    private String balance;
    private String today_get;
    private boolean is_vip;
    private String validity;
    private boolean is_checkin;
    private String cheese_100_product_code;
    private String cheese_1000_product_code;
    /**
     * The three product codes are plain strings held side by side, and nothing here links them to
     * the product lists in CheeseCouponShopResult.
     */
    private String vip_product_code;
    /**
     * The int counters and rewards default to 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int share_video_count;
    /**
     * An int with no unit stated in this class, and stored as given.
     */
    private int vip_countdown;
    private boolean is_launch;
    private String cc_rules;
    private int register_reward;
    private int launch_reward;
    private int share_reward;
    /**
     * The booleans default to false, and their getters drop the is_ prefix (isVip, isCheckin,
     * isLaunch, isComment) while the setters keep it (setIs_vip), so both spellings are needed.
     */
    private boolean is_comment;

    public String getCheckin_info() {
        return checkin_info;
    }

    public void setCheckin_info(String checkin_info) {
        this.checkin_info = checkin_info;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isVip() {
        return is_vip;
    }

    public void setIs_vip(boolean is_vip) {
        this.is_vip = is_vip;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getCheese_100_product_code() {
        return cheese_100_product_code;
    }

    public void setCheese_100_product_code(String cheese_100_product_code) {
        this.cheese_100_product_code = cheese_100_product_code;
    }

    public String getCheese_1000_product_code() {
        return cheese_1000_product_code;
    }

    public void setCheese_1000_product_code(String cheese_1000_product_code) {
        this.cheese_1000_product_code = cheese_1000_product_code;
    }

    public String getVip_product_code() {
        return vip_product_code;
    }

    public void setVip_product_code(String vip_product_code) {
        this.vip_product_code = vip_product_code;
    }

    public String getToday_get() {
        return today_get;
    }

    public void setToday_get(String today_get) {
        this.today_get = today_get;
    }

    public boolean isCheckin() {
        return is_checkin;
    }

    public void setIs_checkin(boolean is_checkin) {
        this.is_checkin = is_checkin;
    }

    public int getShare_video_count() {
        return share_video_count;
    }

    public void setShare_video_count(int share_video_count) {
        this.share_video_count = share_video_count;
    }

    public int getVip_countdown() {
        return vip_countdown;
    }

    public void setVip_countdown(int vip_countdown) {
        this.vip_countdown = vip_countdown;
    }

    public boolean isLaunch() {
        return is_launch;
    }

    public void setIs_launch(boolean is_launch) {
        this.is_launch = is_launch;
    }

    public String getCc_rules() {
        return cc_rules;
    }

    public void setCc_rules(String cc_rules) {
        this.cc_rules = cc_rules;
    }

    public int getRegister_reward() {
        return register_reward;
    }

    public void setRegister_reward(int register_reward) {
        this.register_reward = register_reward;
    }

    public int getLaunch_reward() {
        return launch_reward;
    }

    public void setLaunch_reward(int launch_reward) {
        this.launch_reward = launch_reward;
    }

    public int getShare_reward() {
        return share_reward;
    }

    public void setShare_reward(int share_reward) {
        this.share_reward = share_reward;
    }

    public boolean isComment() {
        return is_comment;
    }

    public void setIs_comment(boolean is_comment) {
        this.is_comment = is_comment;
    }
}
