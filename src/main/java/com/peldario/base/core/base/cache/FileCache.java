/*
 * Maps URLs to file paths under one cache directory built from CacheUtil's root path and
 * PeldarioConfig.cache_dir. The constructor asks for that directory to be created. The static path
 * methods rebuild the directory string on every call.
 */
package com.peldario.base.core.base.cache;

import android.content.Context;

import com.peldario.base.config.PeldarioConfig;

import java.io.File;

/**
 * 用于处理文件保存、获取的网络缓存类
 *
 */
public class FileCache {

	private static String dirString = null;

	public FileCache(Context context) {
		dirString = getCacheDir();
		FileHelper.createDirectory(context, dirString);
	}

	public static String getSavePath(String urlString) {
		String path = getCacheDir() + CacheUtil.convertURL2Filename(urlString);
		return path;
	}

	/**
	 *
	 * 得到缓存目录
	 */
	public static String getCacheDir() {
		return CacheUtil.getRootFilePath() + PeldarioConfig.cache_dir + "/";
	}

	/**
	 * 获取url在缓存中对应的文件（文件不一定存在）
	 */
	public static File getFile(String url) {
		// Only builds the File object; the file itself is neither created nor checked.
		File f = new File(getSavePath(url));
		return f;
	}

}
