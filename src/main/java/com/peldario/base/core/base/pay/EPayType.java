/*
 * Lists the three pay channels, each with the numeric code sent to the server, a short key and a
 * Chinese label.
 */
package com.peldario.base.core.base.pay;

public enum EPayType {
    Alipay(1, "alipay", "支付宝"),
    WeChat(3, "wechat", "微信"),
    Unionpay(2, "unionpay", "银联");

    /**
     * The codes don't follow declaration order (Unionpay is 2, WeChat is 3), so use this field,
     * not ordinal().
     */
    public int purchases_type;
    public String type;
    public String type_zh;

    private EPayType(int purchases_type, String type, String type_zh) {
        this.purchases_type = purchases_type;
        this.type = type;
        this.type_zh = type_zh;
    }
}
