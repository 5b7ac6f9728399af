/*
 * Holds two product lists, CheeseProduct and VIPProduct, each with its own rule string, plus a
 * comma-separated payment-type string. getPayTyps turns that string into an array on every call,
 * and the other accessors only store and return.
 */
package com.peldario.base.core.base.network.response;

import android.text.TextUtils;

import com.peldario.base.core.base.bean.CheeseProduct;
import com.peldario.base.core.base.bean.VIPProduct;

import java.util.ArrayList;

/**
 * 乐豆商店接口
 *
 */
public class CheeseCouponShopResult {

    private ArrayList<CheeseProduct> cc_product_list;
	private ArrayList<VIPProduct> vip_product_list;
	private String cc_rule;
	private String vip_rule;
    /**
     * Read only through getPayTyps, which splits it. The other fields have plain getter and setter
     * pairs.
     */
    private String payTypes;

    public ArrayList<CheeseProduct> getCc_product_list() {
        return cc_product_list;
    }

    public void setCc_product_list(ArrayList<CheeseProduct> cc_product_list) {
        this.cc_product_list = cc_product_list;
    }

    public ArrayList<VIPProduct> getVip_product_list() {
        return vip_product_list;
    }

    public void setVip_product_list(ArrayList<VIPProduct> vip_product_list) {
        this.vip_product_list = vip_product_list;
    }

    public String getCc_rule() {
        return cc_rule;
    }

    public void setCc_rule(String cc_rule) {
        this.cc_rule = cc_rule;
    }

    public String getVip_rule() {
        return vip_rule;
    }

    public void setVip_rule(String vip_rule) {
        this.vip_rule = vip_rule;
    }

    /**
     * A null or empty payTypes gives a new empty array. Otherwise String.split on "," returns
     * parts such as "a,b" → [a, b] and "a,b," → [a, b], since trailing empty parts are dropped.
     * Spaces are kept, so "a, b" → [a, " b"].
     */
    public String[] getPayTyps() {
        if(!TextUtils.isEmpty(payTypes)) {
            return payTypes.split(",");
        }else {
            return new String[0];
        }
    }
}
