/*
 * Parses the raw string returned by an Alipay payment into its resultStatus and memo fields. Call
 * parseResult before the getters; until then both fields stay null, and getResult falls back to
 * its generic failure text.
 */
package com.peldario.base.core.base.alipay;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 支付宝PayTask.pay返回的结果，形如 resultStatus={9000};memo={...};result={...}。
 * 先调用parseResult，再读取结果。
 */
public class Result implements Serializable {

	private String mRawResult;
	private String resultStatus;
	private String memo;

	public Result(String rawResult) {
		mRawResult = rawResult;
	}

	public void parseResult() {
		if (mRawResult == null) {
			return;
		}
		// 只在后面紧跟"键={"的分号处拆分，值中的分号不受影响
		for (String item : mRawResult.split(";(?=\\w+=\\{)")) {
			int start = item.indexOf("={");
			// lastIndexOf keeps braces inside a value; an item without "={", or whose "}" comes
			// before it, is skipped.
			int end = item.lastIndexOf("}");
			if (start < 0 || end < start) {
				continue;
			}
			String key = item.substring(0, start).trim();
			String value = item.substring(start + 2, end);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			}
		}
	}

	/**
	 * 状态码，"9000"为支付成功，"6001"为用户取消
	 */
	public String getResultStatusCode() {
		return resultStatus;
	}

	/**
	 * 给用户看的结果说明：支付宝返回的memo；memo为空时，失败给出一句通用说明，成功为空
	 */
	public String getResult() {
		if (!TextUtils.isEmpty(memo)) {
			return memo;
		}
		// With no memo, a success yields an empty string; 8000 and 6002 get their own text, and
		// every other status, including null, gets the generic failure text.
		if ("9000".equals(resultStatus)) {
			return "";
		}
		if ("8000".equals(resultStatus)) {
			return "支付结果确认中";
		}
		if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
