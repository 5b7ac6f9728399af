/*
 * Carries a unit list with its original and actual price and whether it was already bought, filled
 * from JSON by field name.
 */
package com.peldario.base.core.base.network.response;

import com.peldario.base.core.base.bean.Unit;

import java.util.ArrayList;

public class UnitListData {
    private ArrayList<Unit> unit_list;
    /**
     * Both prices stay as the strings the server sent; nothing here parses or compares them.
     */
    private String origin_price;
    private String actual_price;
    /**
     * Stays false when the key is absent from the response.
     */
    private boolean purchased;

    public ArrayList<Unit> getUnit_list() {
        return unit_list;
    }

    public void setUnit_list(ArrayList<Unit> unit_list) {
        this.unit_list = unit_list;
    }

    public String getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(String origin_price) {
        this.origin_price = origin_price;
    }

    public String getActual_price() {
        return actual_price;
    }

    public void setActual_price(String actual_price) {
        this.actual_price = actual_price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
