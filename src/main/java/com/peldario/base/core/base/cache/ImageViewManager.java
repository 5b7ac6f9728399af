/*
 * Holds a static, process-wide list of ImageViews behind a singleton handle. put adds a view only
 * when the list does not already contain it, judged by equals. remove and clearCurrentTasks drop
 * entries from the list without touching the views themselves.
 */
package com.peldario.base.core.base.cache;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * imageView管理器，将imageView加入管理集合中。目的：加界面退出，取消list中所有的任务。
 *
 */
public class ImageViewManager {

	public static ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
	private static ImageViewManager instance = null;

	/** get instance */
	public static ImageViewManager getInstance() {
		if (instance == null) {
			synchronized (ImageViewManager.class) {
				if (instance == null) {
					instance = new ImageViewManager();
				}
			}
		}
		return instance;
	}

	/** 设置构造函数为私有的 保证实例唯一 */
	private ImageViewManager() {
	}

	/** 判断是否存在 */
	public boolean isContains(ImageView pId) {
		return imageViewList.contains(pId);
	}

	/** 不存在时添加 */
	public void put(ImageView imageView) {
		try {
			// 关键问题：如果参数imageView不存在
			if (!imageViewList.contains(imageView)) {
				imageViewList.add(imageView);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/** 移除 */
	public void remove(ImageView imageView) {
		// The contains check comes first, then remove(Object) deletes the first matching entry; a
		// view not in the list is ignored.
		if (imageViewList.contains(imageView)) {
			imageViewList.remove(imageView);
		}
	}

	public static void clearCurrentTasks() {
		imageViewList.clear();
	}
}
