/*
 * Maps image urls to files in an "images" folder under the external cache directory, or under the
 * internal cache when no external one is available.
 */
package com.zaltetro.lib.image;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存：存放在应用的缓存目录下，文件名为url的hash
 */
class CacheDirFileCache implements FileCache {

	private File cacheDir;

	CacheDirFileCache(Context context) {
		cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		cacheDir = new File(cacheDir, "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		// File names are url.hashCode(), so two urls with equal hashes share one file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
