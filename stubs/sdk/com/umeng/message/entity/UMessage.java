// Plain stand-in for the Umeng push SDK for this build (not the SDK itself).
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {

	public String custom;
	public Map<String, String> extra;
}
