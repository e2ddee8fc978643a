/*
 * Keeps decoded bitmaps in an LRU cache that is measured in bytes and limited to an eighth of the
 * VM's maximum heap.
 */
package com.zaltetro.lib.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，最多占用可用内存的1/8
 */
class MemoryCache {

	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// A 100x100 ARGB_8888 bitmap counts 400 bytes per row times 100 rows, which is 40000.
			return value.getRowBytes() * value.getHeight();
		}
	};

	Bitmap get(String url) {
		return cache.get(url);
	}

	void put(String url, Bitmap bitmap) {
		// Null bitmaps are skipped, because LruCache does not accept null values.
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}
