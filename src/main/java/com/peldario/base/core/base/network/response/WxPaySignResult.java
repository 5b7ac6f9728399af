package com.peldario.base.core.base.network.response;

/**
 * 微信支付签名结果（回复内容没有被读取）
 */
public class WxPaySignResult {
}
