/*
 * Two static filesystem checks. fileIsExist returns false for null or empty paths without touching
 * disk. createDirectory returns false on null, returns true if the path already exists, even as a
 * file, and otherwise returns what mkdirs reports.
 */
package com.peldario.base.core.base.cache;

import android.content.Context;

import java.io.File;

/**
 * ************************************
 * 辅助类，用来判断SD卡中文件是否存在
 *
 */
public class FileHelper {

	public static boolean fileIsExist(String filePath) {
		boolean isExist = false;
		if (filePath != null && filePath.length() >= 1) {
			File mFile = new File(filePath);
			if (mFile.exists()) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * create Directory if it doesn't exist
	 */
	public static boolean createDirectory(Context context, String strPath) {
		boolean isSuccess = false;
		if (strPath == null) {
			return isSuccess;
		}
		File f = new File(strPath);
		if (f.exists()) {
			isSuccess = true;
			return isSuccess;
		}
		isSuccess = f.mkdirs();
		return isSuccess;
	}

}
