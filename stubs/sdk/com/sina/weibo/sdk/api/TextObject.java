// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
