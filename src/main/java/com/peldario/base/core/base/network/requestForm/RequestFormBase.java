/*
 * Holds the app, device and user fields that every request form inherits, so each subclass only
 * declares its own fields and one object carries both. Every field here is a String and stays null
 * until its setter runs. Renaming a field changes the parameter name the server receives. Because
 * the class implements Serializable, each subclass form can also be written with Java
 * serialization.
 */
package com.peldario.base.core.base.network.requestForm;

import java.io.Serializable;

/**
 * 每个请求都带的基本字段（由 PeldarioApplication.setRequestForm 填入）。
 * 请求体是表单的 Gson JSON，字段名就是参数名。
 */
public class RequestFormBase implements Serializable {

	private String appChannel;
	private String appVersion;
	private String deviceId;
	private String deviceInfo;
	private String deviceSystem;
	private String deviceVersion;
	/**
	 * 未登录时为空
	 */
	private String userId;
	private String interVersion;
	/**
	 * 友盟推送的device token
	 */
	private String notificationId;

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getDeviceSystem() {
		return deviceSystem;
	}

	public void setDeviceSystem(String deviceSystem) {
		this.deviceSystem = deviceSystem;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInterVersion() {
		return interVersion;
	}

	public void setInterVersion(String interVersion) {
		this.interVersion = interVersion;
	}

	/**
	 * notificationId is the one field without a getter, so code can set it but never read it back
	 * from the form.
	 */
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
}
