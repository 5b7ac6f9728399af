/*
 * Wraps one private SharedPreferences file with typed save and read calls. Every save commits
 * synchronously on the calling thread, so the value is written out before the method returns; the
 * commit result is not checked.
 */
package com.peldario.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldario.base.core.base.PeldarioApplication;

/**
 * 读写应用的SharedPreferences文件（与PeldarioApplication保存用户信息的是同一个文件）。
 * 不存在的键：getString返回null，getBoolean返回false，getInt返回-100，getLong返回0。
 */
public class SharedPreferencesManager {

	/**
	 * 尚未保存过的int值
	 */
	private static final int DEFAULT_INT = -100;

	private SharedPreferences mPreferences;

	public SharedPreferencesManager(Context context) {
		mPreferences = context.getSharedPreferences(PeldarioApplication.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		// Each call opens its own editor, so two saves are two separate writes.
		mPreferences.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public void saveBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public void saveInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key) {
		// A stored -100 reads the same as a key that was never saved.
		return mPreferences.getInt(key, DEFAULT_INT);
	}

	public void saveLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}

	/**
	 * 清空文件中的所有数据（包括登录用户信息）
	 */
	public void clearAll() {
		mPreferences.edit().clear().commit();
	}
}
