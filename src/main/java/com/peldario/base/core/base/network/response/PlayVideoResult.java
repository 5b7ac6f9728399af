/*
 * Holds the answer to a play request: a can_play flag, two URL strings, and a balance string with
 * an int amount. The accessors store and return each value unchanged.
 */
package com.peldario.base.core.base.network.response;

public class PlayVideoResult {
    /**
     * False when never set. Nothing here ties it to the URLs, so can_play may be true while
     * play_url is null, or false while a URL is present.
     */
    private boolean can_play;
    private String play_url;
    private String play_web_url;
    private String balance;
    private int amount;

    public String getPlay_web_url() {
        return play_web_url;
    }

    public void setPlay_web_url(String play_web_url) {
        this.play_web_url = play_web_url;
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

    public boolean isCan_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }
}
