/*
 * Helpers for the cache: turn a URL into a file name by its MD5 hash, and choose the cache root on
 * external storage or internal data.
 */
package com.peldario.base.core.base.cache;

import android.os.Environment;

import com.peldario.base.core.util.MD5Util;

public class CacheUtil {

	/**
	 * url转换成缓存文件名（url的MD5），同一url总得到同一文件名
	 */
	public static String convertURL2Filename(String url) {
		// A null URL gives an empty string instead of a hash.
		if (url == null) {
			return "";
		}
		return MD5Util.GetMD5Code(url);
	}

	/**
	 * 缓存根目录，以"/"结尾：有SD卡时为SD卡根目录，否则为/data/data/
	 */
	public static String getRootFilePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// Without mounted external storage this gives the data directory plus "/data/", usually
		// "/data/data/".
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
