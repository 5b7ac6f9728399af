package com.peldario.base.core.base.network.response;

/**
 * 银联支付流水号结果（回复内容没有被读取）
 */
public class GetUnionPayTnReult {
}
