// Plain stand-in for the Sina Weibo SDK for this build (not the SDK itself).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	public String imagePath;

	// Nothing is ever sent, so the image is not kept.
	public void setImageObject(Bitmap bitmap) {
	}
}
