// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.auth.sso;

// Only a field type in the app; never created.
public class SsoHandler {
}
