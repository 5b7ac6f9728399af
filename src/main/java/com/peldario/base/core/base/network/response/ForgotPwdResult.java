/*
 * Holds a raw int result code that callers compare with SUCCESS or NO_REGISTER. The default 0
 * matches neither constant.
 */
package com.peldario.base.core.base.network.response;

public class ForgotPwdResult {

	public static final int SUCCESS = 1;
	public static final int NO_REGISTER = 2;
	
	//1，发送成功  2，未注册
	private int fgt_result ;

	public int getFgt_result() {
		return fgt_result;
	}

	public void setFgt_result(int fgt_result) {
		this.fgt_result = fgt_result;
	}
	
}
