// Plain stand-in for the Umeng push SDK for this build (not the SDK itself).
package com.umeng.message.proguard;

// Only a field type of a Gson bean.
public class T {
}
