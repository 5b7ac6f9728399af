/*
 * Holds check-in data: the check-in info, balance and today's gain as strings, plus an int amount,
 * each returned exactly as stored.
 */
package com.peldario.base.core.base.network.response;

public class CheckInResult {
	private String checkin_info;
	private String balance;
    /**
     * Kept as a String and null until set. The amount, in contrast, is an int with a default of 0.
     */
    private String today_get;
    private int amount;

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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getToday_get() {
        return today_get;
    }

    public void setToday_get(String today_get) {
        this.today_get = today_get;
    }
}
