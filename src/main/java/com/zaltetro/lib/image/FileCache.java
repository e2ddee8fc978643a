package com.zaltetro.lib.image;

import java.io.File;

/**
 * 图片文件缓存
 */
interface FileCache {

	// 图片url对应的缓存文件
	File getFile(String url);
}
