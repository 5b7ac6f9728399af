/*
 * Static LRU bitmap cache keyed by CacheUtil's URL-to-filename conversion. size tracks an
 * estimated byte total against a limit of 8388608 bytes. put skips bitmaps above half the limit
 * and subtracts the old size on replacement. It then calls checkSize to evict entries until the
 * total is back within the limit. clear resets both the map and size.
 */
package com.peldario.base.core.base.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *内存缓存
 */
public class MemoryCache {

	private static Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 0.75f, true));
	// Last argument true for LRU ordering
	public static long size = 0;// current allocated size
	private static long limit = 8388608;// max memory in bytes

	public static Bitmap get(String pId) {
		String id = CacheUtil.convertURL2Filename(pId);
		try {
			if (!cache.containsKey(id)) {
				return null;
			}
			return cache.get(id);
		} catch (NullPointerException ex) {
			return null;
		}
	}

	public static synchronized void put(String pId, Bitmap bitmap) {
		String id = CacheUtil.convertURL2Filename(pId);

		long addSize = getSizeInBytes(bitmap);
		try {
			// 只缓存不超过上限一半大小的图片
			if (addSize <= limit / 2) {
				if (cache.containsKey(id)) {
					// 替换图片；缓存的减掉旧图片，增加新图片大小
					size -= getSizeInBytes(cache.get(id));
				}
				cache.put(id, bitmap);
				size += addSize;
				checkSize();
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private static void checkSize() {
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				// Eviction stops as soon as size is at or below the limit, so only the oldest
				// entries needed to get there are removed.
				if (size <= limit)
					break;
			}
		}
	}

	public static void clear() {
		cache.clear();

		size = 0;
	}

	private static long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		return (long) (bitmap.getRowBytes() * bitmap.getHeight());
	}

}
