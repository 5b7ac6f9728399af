/*
 * Keeps a process-wide registry of image loading tasks keyed by the filename CacheUtil derives
 * from each URL. Lookups for a URL therefore find any task already registered for it. put never
 * replaces an existing entry, and get, isContains and remove all convert the URL to the same key
 * first. clearCurrentTasks cancels every task that is not both cancelled and finished, then
 * empties the map. The map is static and access-ordered, so the singleton instance adds nothing
 * but a handle to it.
 */
package com.peldario.base.core.base.cache;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * image异步加载管理器，将图片key（url）加入管理集合中
 *
 */
public class ImageTaskManager {

	// 按访问顺序排列的加载任务表
	public static Map<String, MyImageLoader.ImageLoaderTask> taskList = Collections
			.synchronizedMap(new LinkedHashMap<String, MyImageLoader.ImageLoaderTask>(
					10, 0.75f, true));

	private static ImageTaskManager instance = null;

	/** get instance */
	public static ImageTaskManager getInstance() {
		if (instance == null) {
			synchronized (ImageTaskManager.class) {
				if (instance == null) {
					instance = new ImageTaskManager();
				}
			}
		}
		return instance;
	}

	/** 设置构造函数为私有的 保证实例唯一 */
	private ImageTaskManager() {
	}

	/** 判断是否存在 */
	public boolean isContains(String pId) {
		String id = CacheUtil.convertURL2Filename(pId);
		return taskList.containsKey(id);
	}

	/** 获取 */
	public MyImageLoader.ImageLoaderTask get(String pId) {
		String id = CacheUtil.convertURL2Filename(pId);
		MyImageLoader.ImageLoaderTask task = null;
		try {
			if (!taskList.containsKey(id)) {
				return null;
			}
			task = taskList.get(id);
		} catch (NullPointerException ex) {
		}
		return task;
	}

	/** 不存在时添加，已存在则保留原有任务 */
	public void put(String pId, MyImageLoader.ImageLoaderTask task) {
		String id = CacheUtil.convertURL2Filename(pId);
		try {
			if (!taskList.containsKey(id)) {
				taskList.put(id, task);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/** 移除 */
	public void remove(String pId) {
		String id = CacheUtil.convertURL2Filename(pId);
		if (taskList.containsKey(id)) {
			taskList.remove(id);
		}
	}

	public static void clearCurrentTasks() {
		if (taskList == null || taskList.size() <= 0) {
			return;
		}
		Iterator<Map.Entry<String, MyImageLoader.ImageLoaderTask>> iter = taskList
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, MyImageLoader.ImageLoaderTask> entry = iter.next();
			MyImageLoader.ImageLoaderTask loaderTask = entry.getValue();
			// A task skipped here was already cancelled and has finished; any other task, whether
			// pending, running or finished without cancellation, gets cancel(true), which may
			// interrupt its thread.
			if (loaderTask.isCancelled()
					&& loaderTask.getStatus() == AsyncTask.Status.FINISHED) {
				continue;
			} else {
				loaderTask.cancel(true);
			}
		}
		taskList.clear();
	}
}
