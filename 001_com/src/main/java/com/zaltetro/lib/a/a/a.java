package com.zaltetro.lib.a.a;

import java.io.File;

/**
 * 图片文件缓存
 */
interface a {

	// 图片url对应的缓存文件
	File a(String url);
}
