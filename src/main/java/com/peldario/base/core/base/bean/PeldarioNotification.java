/*
 * Pairs an integer message type, meant to be one of the MessageType constants 0 to 3, with a
 * payload typed as the imported T. The setters check neither value, so any int or null is
 * accepted.
 */
package com.peldario.base.core.base.bean;

import com.umeng.message.proguard.T;

public class PeldarioNotification {
	public static final int MessageTypeActivity = 0;
	public static final int MessageTypeFBList = 1;//反馈列表
	public static final int MessageTypeFBDetail = 2;//反馈详情
	public static final int MessageTypeVideoDetail = 3;//视频详情

	private int m_type;
	private T m_package;

	public int getM_type() {
		return m_type;
	}

	public void setM_type(int m_type) {
		this.m_type = m_type;
	}

	public T getM_package() {
		return m_package;
	}

	public void setM_package(T m_package) {
		this.m_package = m_package;
	}

}
